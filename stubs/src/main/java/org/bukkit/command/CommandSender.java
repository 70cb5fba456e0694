// Stand-in for the Spigot 1.7.10 server API: only the members iUtils calls.
package org.bukkit.command;

import org.bukkit.permissions.Permissible;

public interface CommandSender extends Permissible {

    void sendMessage(String message);

    void sendMessage(String[] messages);

    String getName();
}
