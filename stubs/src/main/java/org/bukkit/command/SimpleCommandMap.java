// Stand-in for the Spigot 1.7.10 server API: only the members iUtils calls.
package org.bukkit.command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Commands by lower-case label, alias and "prefix:label".
 */
public class SimpleCommandMap implements CommandMap {
    protected final Map<String, Command> knownCommands = new HashMap<>();

    @Override
    public synchronized boolean register(String fallbackPrefix, Command command) {
        String prefix = fallbackPrefix.toLowerCase().trim();
        boolean registered = registerLabel(command.getName(), command);
        for (String alias : command.getAliases()) {
            registerLabel(alias, command);
        }
        knownCommands.put(prefix + ":" + command.getName().toLowerCase().trim(), command);
        return registered;
    }

    private boolean registerLabel(String label, Command command) {
        String key = label.toLowerCase().trim();
        if (knownCommands.containsKey(key)) {
            return false;
        }
        knownCommands.put(key, command);
        return true;
    }

    @Override
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        if (parts.length == 0) {
            return false;
        }
        String label = parts[0].toLowerCase();
        Command command = getCommand(label);
        if (command == null) {
            return false;
        }
        try {
            command.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable t) {
            System.out.println("[CONSOLE] Unhandled exception executing '" + commandLine + "' in " + command.getName());
            t.printStackTrace(System.out);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
        return true;
    }

    @Override
    public synchronized Command getCommand(String name) {
        return knownCommands.get(name.toLowerCase());
    }
}
