/*
 * Supplies tab-completion suggestions for a command, given the sender and the arguments typed so
 * far.
 */
package cc.solvomex.iutils.utils.command;

import java.util.List;

import org.bukkit.command.CommandSender;

public interface CommandCompleter {

    List<String> tabComplete(CommandSender sender, String[] args);

}
