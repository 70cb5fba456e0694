// Stand-in for the Spigot 1.7.10 server API: only the members iUtils calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitTask {

    int getTaskId();

    Plugin getOwner();

    boolean isSync();

    void cancel();
}
