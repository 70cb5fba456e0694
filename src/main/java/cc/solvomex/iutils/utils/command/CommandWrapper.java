package cc.solvomex.iutils.utils.command;

import cc.solvomex.iutils.utils.IMessages;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.craftbukkit.v1_7_R4.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Base of every command. The constructor registers the command with the server's command map
 * from the subclass's CommandInfo, replacing any server command of the same name or alias.
 */
public abstract class CommandWrapper {

    private final Plugin plugin;
    private final CommandInfo commandInfo;

    public CommandWrapper(Plugin plugin) {
        this.plugin = plugin;
        this.commandInfo = getClass().getAnnotation(CommandInfo.class);

        if (commandInfo == null) {
            throw new IllegalStateException(getClass().getName() + " has no CommandInfo annotation");
        }

        register();
    }

    /**
     * command is the registered command and label the name or alias typed, without the slash.
     */
    public abstract void execute(CommandSender sender, Command command, String label, String[] args);

    private void register() {
        String[] names = commandInfo.names();
        List<String> aliases = new ArrayList<>(Arrays.asList(names).subList(1, names.length));

        Command command = new Command(names[0], commandInfo.description(), commandInfo.usage(), aliases) {
            @Override
            public boolean execute(CommandSender sender, String commandLabel, String[] args) {
                CommandWrapper.this.handle(sender, this, commandLabel, args);
                return true;
            }

            @Override
            public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
                List<String> completions = CommandWrapper.this.complete(sender, args);
                return completions != null ? completions : super.tabComplete(sender, alias, args);
            }
        };

        SimpleCommandMap commandMap = ((CraftServer) Bukkit.getServer()).getCommandMap();

        // register() only takes keys that are free, so same-named entries (vanilla ban, list,
        // tp, ...) are removed first.
        try {
            Field field = SimpleCommandMap.class.getDeclaredField("knownCommands");
            field.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<String, Command> knownCommands = (Map<String, Command>) field.get(commandMap);
            for (String name : names) {
                knownCommands.remove(name.toLowerCase());
            }
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }

        commandMap.register(plugin.getName().toLowerCase(), command);
    }

    private void handle(CommandSender sender, Command command, String label, String[] args) {
        if (!checkAccess(sender, commandInfo)) {
            return;
        }

        if (commandInfo.async()) {
            Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> execute(sender, command, label, args));
        } else {
            execute(sender, command, label, args);
        }
    }

    /**
     * Sends the matching message and returns false when the sender may not run a command with this
     * info: "console" is console only, any other permission is checked, then playerOnly.
     */
    protected boolean checkAccess(CommandSender sender, CommandInfo info) {
        String permission = info.permission();

        if (permission.equalsIgnoreCase("console")) {
            if (sender instanceof Player) {
                sender.sendMessage(IMessages.CONSOLE_ONLY);
                return false;
            }
        } else if (!permission.isEmpty() && !sender.hasPermission(permission)) {
            sender.sendMessage(IMessages.NO_PERMISSIONS);
            return false;
        }

        if (info.playerOnly() && !(sender instanceof Player)) {
            sender.sendMessage(IMessages.PLAYER_ONLY);
            return false;
        }

        return true;
    }

    /**
     * Same rules as checkAccess, without messages.
     */
    protected boolean canUse(CommandSender sender, CommandInfo info) {
        String permission = info.permission();

        if (permission.equalsIgnoreCase("console")) {
            if (sender instanceof Player) {
                return false;
            }
        } else if (!permission.isEmpty() && !sender.hasPermission(permission)) {
            return false;
        }

        return !info.playerOnly() || sender instanceof Player;
    }

    /**
     * Suggestions from the subclass when it implements CommandCompleter. Null leaves it to the
     * server's default.
     */
    protected List<String> complete(CommandSender sender, String[] args) {
        if (this instanceof CommandCompleter) {
            return ((CommandCompleter) this).tabComplete(sender, args);
        }
        return null;
    }

    protected CommandInfo getCommandInfo() {
        return commandInfo;
    }
}
