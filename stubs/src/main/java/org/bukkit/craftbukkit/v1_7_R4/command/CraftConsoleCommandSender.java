// Stand-in for the Spigot 1.7.10 server API: only the members iUtils calls.
package org.bukkit.craftbukkit.v1_7_R4.command;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;

/**
 * The server console: has every permission; what it receives is printed as "[CONSOLE] text" and recorded.
 */
public class CraftConsoleCommandSender implements ConsoleCommandSender {
    private final List<String> received;

    public CraftConsoleCommandSender(List<String> received) {
        this.received = received;
    }

    @Override
    public void sendMessage(String message) {
        for (String line : ChatColor.stripColor(String.valueOf(message)).split("\n", -1)) {
            received.add(line);
            System.out.println("[CONSOLE] " + line);
        }
    }

    @Override
    public void sendMessage(String[] messages) {
        for (String message : messages) {
            sendMessage(message == null ? "" : message);
        }
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String name) {
        // Always true in this stub, whereas in Bukkit a permission declared with default false is
        // false even for the console.
        return true;
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public void setOp(boolean value) {
        throw new UnsupportedOperationException("Cannot change operator status of server console");
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin) {
        return new PermissionAttachment(plugin, this);
    }

    @Override
    public void removeAttachment(PermissionAttachment attachment) {
    }

    @Override
    public void recalculatePermissions() {
    }
}
