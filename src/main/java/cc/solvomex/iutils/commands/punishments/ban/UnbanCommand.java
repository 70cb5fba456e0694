/*
 * Lifts a player's active ban, taking a target name and a reason, with a silent flag given either
 * first or last. As in the ban commands, a leading flag selects a separate path with every index
 * shifted by one, and a trailing flag is parsed inside the UUID lookup callback. The callback
 * refuses unknown names and users without an active ban, then calls unban and echoes the sender's
 * reason in the confirmation.
 */
package cc.solvomex.iutils.commands.punishments.ban;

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

@CommandInfo(names = { "unban" }, permission = "iutils.command.unban")
public class UnbanCommand extends CommandWrapper {

    private IUtils instance;

    public UnbanCommand(IUtils instance) {
        super(instance);
        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        String usage = CC.createUsage(label, "<player> <reason> [-s]");

        // A name and at least one reason word are required.
        if (args.length <= 1) {
            sender.sendMessage(usage);
            return;
        }

        boolean silent = false;

        if (args[0].equalsIgnoreCase("-s")
                || args[0].equalsIgnoreCase("-silent")) {
            silent = true;
        }

        if (silent) {
            // With a leading flag, the flag, a name and one reason word are the minimum.
            if (args.length <= 2) {
                sender.sendMessage(usage);
                return;
            }

            // Backslash and $ are escaped because this reason is later the replacement in
            // String.replaceAll, where both are special.
            String reason = StringUtils.join(args, " ", 2, args.length).replace("\\", "\\\\").replace("$", "\\$");
            String targetName = args[1];
            String executor = sender instanceof Player
                    ? ((Player) sender).getUniqueId().toString()
                    : instance.getIMessages().get("Executor-Names.Console");
            instance.getPlayerManager().getUUID(targetName, targetUUID -> {
                if (targetUUID == null) {
                    sender.sendMessage(IMessages.NOT_REGISTERED);
                    return;
                }
                User targetUser = User.getByUUID(targetUUID);

                // A user without an active ban is left unchanged and the sender is told so.
                if (targetUser.getActiveBan() == null) {
                    sender.sendMessage(instance.getIMessages().get("Unban.Not-Banned"));
                    return;
                }

                // The last argument is always true on this path; the third is true in both paths
                // here, while the overwrite step of the ban commands passes false for it.
                targetUser.unban(executor,reason,true,true);
                // The reason substituted here is the sender's own escaped text, not one read back
                // from stored data.
                sender.sendMessage(instance.getIMessages().get("Unban.Created")
                        .replaceAll("%player%",targetUser.getColoredName())
                        .replaceAll("%reason%", reason)
                );
            });
            return;
        }

        String targetName = args[0];
        String executor = sender instanceof Player
                ? ((Player) sender).getUniqueId().toString()
                : instance.getIMessages().get("Executor-Names.Console");
        instance.getPlayerManager().getUUID(targetName, targetUUID -> {
            // Normal order: name at 0, reason from 1, escaped before the flag checks, which still
            // see any trailing -s.
            String reason = StringUtils.join(args, " ", 1, args.length).replace("\\", "\\\\").replace("$", "\\$");
            boolean isSilent = false;

            // A flag as its own last word is dropped by rebuilding without the final token, so
            // "Steve appeal accepted -s" gives "appeal accepted".
            if (reason.endsWith(" -s")
                    || reason.endsWith(" -silent")) {

                if (reason.equalsIgnoreCase("-s")
                        || reason.equalsIgnoreCase("-silent")) {
                    sender.sendMessage(usage);
                    return;
                }

                isSilent = true;

                reason = StringUtils.join(args, " ", 1, args.length - 1).replace("\\", "\\\\").replace("$", "\\$");
            } else {
                // A flag joined to the last word is stripped by pattern. When the reason is only
                // the flag, as in "Steve -s", the usage is shown instead.
                if (reason.endsWith("-s")
                        || reason.endsWith("-silent")) {

                    if (reason.equalsIgnoreCase("-s")
                            || reason.equalsIgnoreCase("-silent")) {
                        sender.sendMessage(usage);
                        return;
                    }

                    isSilent = true;

                    reason = StringUtils.join(args, " ", 1, args.length)
                            .replaceAll("-s$", "")
                            .replaceAll("-silent$", "")
                            .replace("\\", "\\\\")
                            .replace("$", "\\$");
                }
            }

            // The name is checked only after the reason is parsed, so a flag-only reason shows the
            // usage even for an unknown player.
            if (targetUUID == null) {
                sender.sendMessage(IMessages.NOT_REGISTERED);
                return;
            }
            User targetUser = User.getByUUID(targetUUID);

            if (targetUser.getActiveBan() == null) {
                sender.sendMessage(instance.getIMessages().get("Unban.Not-Banned"));
                return;
            }

            // The last argument is true only when a trailing flag was found.
            targetUser.unban(executor,reason,true,isSilent);
            sender.sendMessage(instance.getIMessages().get("Unban.Created")
                    .replaceAll("%player%",targetUser.getColoredName())
                    .replaceAll("%reason%", reason)
            );

        });
    }
}
