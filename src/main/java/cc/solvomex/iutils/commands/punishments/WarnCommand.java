/*
 * Issues a warning to a registered player with a reason, optionally silent, for a sender holding
 * the warn permission. The flag may lead ("-s Steve reason") or trail ("Steve reason -s"), and
 * both forms resolve the name through the player manager's callback before calling warn. Like
 * strike, it does not need the target to be online, and it records the executor as the sender's
 * UUID string or the configured console label. canInteractWith applies only when a player issues
 * it, and each success echoes Warn.Created with the player and reason filled in.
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

@CommandInfo(names = "warn", permission = "iutils.command.warn")
public class WarnCommand extends CommandWrapper {

    private IUtils instance;

    public WarnCommand(IUtils instance) {
        super(instance);

        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        String usage = CC.createUsage(label, "<player> <reason> [-s]");

        // A name and at least one reason word are required before the flag is considered.
        if (args.length <= 1) {
            sender.sendMessage(usage);
            return;
        }

        boolean silent = false;
        if (args[0].equalsIgnoreCase("-s") || args[0].equalsIgnoreCase("-silent")) {
            silent = true;
        }

        if (silent) {
            // The leading-flag form needs both a name and a reason after the flag, so three
            // arguments at least.
            if (args.length <= 2) {
                sender.sendMessage(usage);
                return;
            }

            // In this leading-flag form only, semicolons become colons before escaping, so "spam;
            // toxic" becomes "spam: toxic". Backslashes are escaped before "$" so the backslash
            // added for "$" is not doubled.
            String reason = StringUtils.join(args, " ", 2, args.length).replaceAll(";", ":").replace("\\", "\\\\").replace("$", "\\$");
            String targetName = args[1];
            // Player senders are recorded by UUID string and the console by its configured label,
            // fixed before the callback runs.
            String executor = sender instanceof Player ? ((Player) sender).getUniqueId().toString() : instance.getIMessages().get("Executor-Names.Console");

            instance.getPlayerManager().getUUID(targetName, targetUUID -> {
                if (targetUUID == null) {
                    sender.sendMessage(IMessages.NOT_REGISTERED);
                    return;
                }

                User targetUser = User.getByUUID(targetUUID);

                // The console warns without the canInteractWith check.
                if (!(sender instanceof Player)) {
                    targetUser.warn(executor, reason, true);
                    sender.sendMessage(instance.getIMessages().get("Warn.Created").replaceAll("%player%", targetUser.getColoredName()).replaceAll("%reason%", reason));
                    return;
                }

                User user = User.getByPlayer((Player)sender);

                if (!user.canInteractWith(targetUser)) {
                    sender.sendMessage(instance.getIMessages().get("Warn.Staff"));
                    return;
                }

                targetUser.warn(executor, reason, true);
                sender.sendMessage(instance.getIMessages().get("Warn.Created").replaceAll("%player%", targetUser.getColoredName()).replaceAll("%reason%", reason));
            });
        } else {
            String targetName = args[0];
            String executor = sender instanceof Player ? ((Player) sender).getUniqueId().toString() : instance.getIMessages().get("Executor-Names.Console");

            instance.getPlayerManager().getUUID(targetName, targetUUID -> {
                // "\" and "$" are escaped, backslashes first, since the reason is later a
                // replaceAll replacement, where "$" marks a group reference.
                String reason = StringUtils.join(args, " ", 1, args.length).replace("\\", "\\\\").replace("$", "\\$");
                boolean isSilent = false;

                // A spaced trailing flag is rejoined without the last argument, so "Steve spam -s"
                // gives "spam", silent.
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

                // The not-registered check comes after parsing, so malformed flags report usage
                // first.
                if (targetUUID == null) {
                    sender.sendMessage(IMessages.NOT_REGISTERED);
                    return;
                }

                User targetUser = User.getByUUID(targetUUID);

                // Console senders skip canInteractWith and get the same Warn.Created confirmation.
                if (!(sender instanceof Player)) {
                    targetUser.warn(executor, reason, isSilent);
                    sender.sendMessage(instance.getIMessages().get("Warn.Created").replaceAll("%player%", targetUser.getColoredName()).replaceAll("%reason%", reason));
                    return;
                }

                User user = User.getByPlayer((Player)sender);

                // A player who fails canInteractWith on the target gets Warn.Staff, and no warning
                // is issued.
                if (!user.canInteractWith(targetUser)) {
                    sender.sendMessage(instance.getIMessages().get("Warn.Staff"));
                    return;
                }

                targetUser.warn(executor, reason, isSilent);
                sender.sendMessage(instance.getIMessages().get("Warn.Created").replaceAll("%player%", targetUser.getColoredName()).replaceAll("%reason%", reason));
            });
        }
    }
}
