package cc.solvomex.iutils.utils.command.argument;

import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.IConfig;
import cc.solvomex.iutils.utils.command.CommandCompleter;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.CommandWrapper;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

/**
 * A command made of sub-arguments. args[0] names the argument; the argument gets the root label
 * and the unchanged args, so its own name stays at args[0].
 */
public abstract class CommandExecutor extends CommandWrapper {

    private final List<CommandArgument> arguments = new ArrayList<>();

    public CommandExecutor(Plugin plugin) {
        super(plugin);
    }

    public void addArgument(CommandArgument argument) {
        arguments.add(argument);
    }

    /**
     * Runs when args[0] names no argument. Returning false shows the help list.
     */
    public abstract boolean executeOther(CommandSender sender, Command command, String label, String[] args);

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        if (args.length > 0) {
            CommandArgument argument = getArgument(args[0]);

            if (argument != null) {
                if (checkAccess(sender, argument.getCommandInfo())) {
                    argument.execute(sender, command, label, args);
                }
                return;
            }
        }

        if (!executeOther(sender, command, label, args)) {
            sendHelp(sender, label);
        }
    }

    /**
     * One line per argument the sender may use, in the order they were added.
     */
    private void sendHelp(CommandSender sender, String label) {
        CommandInfo info = getCommandInfo();
        String title = info.helpTitle().isEmpty() ? info.names()[0] : info.helpTitle();

        sender.sendMessage(CC.CHAT_BAR);
        sender.sendMessage(IConfig.ACCENT_COLOR + CC.BOLD + title + " Help");
        for (CommandArgument argument : arguments) {
            CommandInfo argumentInfo = argument.getCommandInfo();
            if (argumentInfo == null || !canUse(sender, argumentInfo)) {
                continue;
            }

            String usage = argumentInfo.usage().isEmpty() ? argumentInfo.names()[0] : argumentInfo.usage();
            sender.sendMessage(IConfig.MAIN_COLOR + " /" + label + " " + usage + " " + IConfig.ARROW
                    + IConfig.SECOND_COLOR + " " + argumentInfo.description());
        }
        sender.sendMessage(CC.CHAT_BAR);
    }

    /**
     * Argument names for the first word, then the argument's own completer.
     */
    @Override
    protected List<String> complete(CommandSender sender, String[] args) {
        if (args.length <= 1) {
            String typed = args.length == 0 ? "" : args[0].toLowerCase();
            List<String> names = new ArrayList<>();
            for (CommandArgument argument : arguments) {
                CommandInfo argumentInfo = argument.getCommandInfo();
                if (argumentInfo == null || !canUse(sender, argumentInfo)) {
                    continue;
                }
                for (String name : argumentInfo.names()) {
                    if (name.toLowerCase().startsWith(typed)) {
                        names.add(name);
                    }
                }
            }
            return names;
        }

        CommandArgument argument = getArgument(args[0]);
        if (argument != null && canUse(sender, argument.getCommandInfo())) {
            CommandCompleter completer = argument.getCommandCompleter();
            if (completer != null) {
                return completer.tabComplete(sender, args);
            }
        }
        return null;
    }

    /**
     * Arguments without CommandInfo can never be picked.
     */
    private CommandArgument getArgument(String name) {
        for (CommandArgument argument : arguments) {
            CommandInfo argumentInfo = argument.getCommandInfo();
            if (argumentInfo == null) {
                continue;
            }
            for (String argumentName : argumentInfo.names()) {
                if (argumentName.equalsIgnoreCase(name)) {
                    return argument;
                }
            }
        }
        return null;
    }
}
