/*
 * Records a strike against a registered player with a reason, optionally silent, for a sender
 * holding the strike permission. Arguments are parsed the same two ways as kick: a leading "-s" or
 * "-silent" before the name, or the flag at the end of the reason. Unlike kick, there is no online
 * check, so offline players can be struck. The executor passed to strike is the sender's UUID
 * string for a player and the configured console label otherwise. Player senders must pass
 * canInteractWith on the target; the console does not.
 */
package cc.solvomex.iutils.commands.punishments;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.IMessages;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.CommandWrapper;

import org.apache.commons.lang.StringUtils;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@CommandInfo(names = "strike", permission = "iutils.command.strike")
public class StrikeCommand extends CommandWrapper {

    private IUtils instance;

    public StrikeCommand(IUtils instance) {
        super(instance);

        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        String usage = CC.createUsage(label, "<player> <reason> [-s]");

        // Fewer than two arguments cannot hold both a name and a reason.
        if (args.length <= 1) {
            sender.sendMessage(usage);
            return;
        }

        boolean silent = false;
        if (args[0].equalsIgnoreCase("-s") || args[0].equalsIgnoreCase("-silent")) {
            silent = true;
        }

        if (silent) {
            // With a leading flag the name moves to args[1], so three arguments are the minimum,
            // as in "-silent Steve griefing".
            if (args.length <= 2) {
                sender.sendMessage(usage);
                return;
            }

            // "\" and "$" are escaped, backslashes first, because the reason later becomes a
            // replaceAll replacement string.
            String reason = StringUtils.join(args, " ", 2, args.length).replace("\\", "\\\\").replace("$", "\\$");
            String targetName = args[1];
            // The executor is fixed before the callback and, for player senders, is a UUID string
            // rather than a display name.
            String executor = sender instanceof Player ? ((Player) sender).getUniqueId().toString() : instance.getIMessages().get("Executor-Names.Console");

            instance.getPlayerManager().getUUID(targetName, targetUUID -> {
                if (targetUUID == null) {
                    sender.sendMessage(IMessages.NOT_REGISTERED);
                    return;
                }

                User targetUser = User.getByUUID(targetUUID);

                // The console strikes without the canInteractWith check.
                if (!(sender instanceof Player)) {
                    targetUser.strike(executor, reason, true);
                    sender.sendMessage(instance.getIMessages().get("Strike.Created").replaceAll("%player%", targetUser.getColoredName()).replaceAll("%reason%", reason));
                    return;
                }

                User user = User.getByPlayer((Player) sender);

                if (!user.canInteractWith(targetUser)) {
                    sender.sendMessage(instance.getIMessages().get("Strike.Staff"));
                    return;
                }

                targetUser.strike(executor, reason, true);
                sender.sendMessage(instance.getIMessages().get("Strike.Created").replaceAll("%player%", targetUser.getColoredName()).replaceAll("%reason%", reason));
            });
        } else {
            String targetName = args[0];
            String executor = sender instanceof Player ? ((Player) sender).getUniqueId().toString() : instance.getIMessages().get("Executor-Names.Console");

            instance.getPlayerManager().getUUID(targetName, targetUUID -> {
                // Parsing happens before the null-UUID check, so usage errors take priority over
                // the not-registered message.
                String reason = StringUtils.join(args, " ", 1, args.length).replace("\\", "\\\\").replace("$", "\\$");
                boolean isSilent = false;

                // A spaced trailing flag is the last argument and is dropped by rejoining one
                // fewer: "Steve griefing -silent" gives "griefing", silent.
                if (reason.endsWith(" -s") || reason.endsWith(" -silent")) {
                    if (reason.equalsIgnoreCase("-s") || reason.equalsIgnoreCase("-silent")) {
                        sender.sendMessage(usage);
                        return;
                    }

                    isSilent = true;
                    reason = StringUtils.join(args, " ", 1, args.length - 1).replace("\\", "\\\\").replace("$", "\\$");
                } else if (reason.endsWith("-s") || reason.endsWith("-silent")) {
                    if (reason.equalsIgnoreCase("-s") || reason.equalsIgnoreCase("-silent")) {
                        sender.sendMessage(usage);
                        return;
                    }

                    isSilent = true;
                    reason = StringUtils.join(args, " ", 1, args.length).replaceAll("-s$", "").replaceAll("-silent$", "").replace("\\", "\\\\").replace("$", "\\$");
                }

                if (targetUUID == null) {
                    sender.sendMessage(IMessages.NOT_REGISTERED);
                    return;
                }

                User targetUser = User.getByUUID(targetUUID);

                // Console senders strike without the canInteractWith check and get the same
                // confirmation.
                if (!(sender instanceof Player)) {
                    targetUser.strike(executor, reason, isSilent);
                    sender.sendMessage(instance.getIMessages().get("Strike.Created").replaceAll("%player%", targetUser.getColoredName()).replaceAll("%reason%", reason));
                    return;
                }

                User user = User.getByPlayer((Player) sender);

                // A player who fails canInteractWith on the target gets Strike.Staff and no strike
                // is recorded.
                if (!user.canInteractWith(targetUser)) {
                    sender.sendMessage(instance.getIMessages().get("Strike.Staff"));
                    return;
                }

                targetUser.strike(executor, reason, isSilent);
                sender.sendMessage(instance.getIMessages().get("Strike.Created").replaceAll("%player%", targetUser.getColoredName()).replaceAll("%reason%", reason));
            });
        }
    }
}
