/*
 * Base class for a command argument that runs through execute. At construction it reads its own
 * CommandInfo annotation, and if the subclass also implements CommandCompleter it uses itself as
 * the tab completer.
 */
package cc.solvomex.iutils.utils.command.argument;

import cc.solvomex.iutils.utils.command.CommandCompleter;
import cc.solvomex.iutils.utils.command.CommandInfo;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public abstract class CommandArgument {

    private CommandInfo commandInfo;
    private CommandCompleter commandCompleter;

    public abstract void execute(CommandSender sender, Command command,
                                 String label, String[] args);

    /**
     * The completer check sits inside the annotation check, so a class without CommandInfo keeps
     * both fields null even if it implements CommandCompleter.
     */
    public CommandArgument() {
        if (this.getClass().isAnnotationPresent(CommandInfo.class)) {
            this.commandInfo = this.getClass().getAnnotation(CommandInfo.class);

            if (this instanceof CommandCompleter) {
                this.commandCompleter = (CommandCompleter) this;
            }
        }
    }

    public CommandInfo getCommandInfo() {
        return this.commandInfo;
    }

    public CommandCompleter getCommandCompleter() {
        return this.commandCompleter;
    }

}
