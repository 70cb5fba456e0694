// Stand-in for the Spigot 1.7.10 server API: only the members iUtils calls.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * A command that can be registered with the server's command map.
 */
public abstract class Command {
    private final String name;
    private List<String> aliases;
    private String description;
    private String usageMessage;
    private String permission;

    protected Command(String name) {
        this(name, "", "/" + name, new ArrayList<String>());
    }

    protected Command(String name, String description, String usageMessage, List<String> aliases) {
        this.name = name;
        this.description = description;
        this.usageMessage = usageMessage;
        this.aliases = new ArrayList<>(aliases);
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    /**
     * By default, the names of the online players the sender can see that start with the last argument.
     */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> names = new ArrayList<>();
        if (args.length == 0) {
            return names;
        }
        String last = args[args.length - 1].toLowerCase();
        for (Player player : Bukkit.getOnlinePlayers()) {
            boolean visible = !(sender instanceof Player) || ((Player) sender).canSee(player);
            if (visible && player.getName().toLowerCase().startsWith(last)) {
                names.add(player.getName());
            }
        }
        // Names stay in online-player order; Bukkit's Command.tabComplete sorts them
        // case-insensitively before returning.
        return names;
    }

    public String getName() {
        return name;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public Command setAliases(List<String> aliases) {
        this.aliases = new ArrayList<>(aliases);
        return this;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getDescription() {
        return description;
    }

    public Command setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getUsage() {
        return usageMessage;
    }

    public Command setUsage(String usage) {
        this.usageMessage = usage;
        return this;
    }

    /**
     * Tells the source the message, and ops and the console "[source: message]".
     */
    public static void broadcastCommandMessage(CommandSender source, String message) {
        if (!(source instanceof ConsoleCommandSender)) {
            source.sendMessage(message);
        }
        String notice = ChatColor.GRAY + "" + ChatColor.ITALIC + "[" + source.getName() + ": " + message
                + ChatColor.GRAY + ChatColor.ITALIC + "]";
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player != source && player.hasPermission("bukkit.broadcast.admin")) {
                player.sendMessage(notice);
            }
        }
        if (!(source instanceof ConsoleCommandSender)) {
            // The console gets the grey bracketed notice here; in Bukkit it gets the plain "name:
            // message" text, and recipients are the subscribers to bukkit.broadcast.admin rather
            // than online players checked one by one.
            Bukkit.getConsoleSender().sendMessage(notice);
        }
    }
}
