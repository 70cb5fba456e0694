// Stand-in for the Spigot 1.7.10 server API: only the members iUtils calls.
package org.bukkit.command;

public interface CommandMap {

    /**
     * Registers the command under its name and aliases where they are free, and always under
     * "fallbackPrefix:name". Returns whether the plain name was free.
     */
    boolean register(String fallbackPrefix, Command command);

    /**
     * Runs a command line (label and arguments, no leading '/'); false when no command has that label.
     */
    boolean dispatch(CommandSender sender, String commandLine);

    Command getCommand(String name);
}
