/*
 * Temporarily bans a player: a parseable duration is required, and a silent flag may lead or trail
 * the arguments. Unlike the plain ban command, time parsing and the maximum-length check run
 * before the UUID lookup, so a missing or too-long time is refused without any lookup. Inside the
 * lookup callback the steps run in a fixed order: reject unknown names, check an existing ban
 * against the overwrite permission, check the sender may act on the target, lift the old ban, then
 * ban for the given seconds and report.
 */
package cc.solvomex.iutils.commands.punishments.ban;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.user.punishments.Ban;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.IConfig;
import cc.solvomex.iutils.utils.IMessages;
import cc.solvomex.iutils.utils.TimeUtils;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.CommandWrapper;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@CommandInfo(names = { "tempban", "tban" }, permission = "iutils.command.tempban")
public class TempbanCommand extends CommandWrapper {

    // Plugin instance, used for configured messages and the player manager.
    private IUtils instance;

    public TempbanCommand(IUtils instance) {
        super(instance);
        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        String usage = CC.createUsage(label, "<player> <time> <reason> [-s]");

        // Name, time and at least one reason word are required, so three arguments is the minimum.
        if (args.length <= 2) {
            sender.sendMessage(usage);
            return;
        }

        boolean silent = false;

        if (args[0].equalsIgnoreCase("-s")
                || args[0].equalsIgnoreCase("-silent")) {
            silent = true;
        }

        if (silent) {
            // With a leading flag the minimum rises to four: flag, name, time and reason.
            if (args.length <= 3) {
                sender.sendMessage(usage);
                return;
            }

            // Everything from index 3 is the reason. Backslash and $ are escaped because
            // String.replaceAll treats both as special in a replacement string, and the reason is
            // substituted into the confirmation message.
            String reason = StringUtils.join(args, " ", 3, args.length).replace("\\", "\\\\").replace("$", "\\$");
            String targetName = args[1];
            String executor = sender instanceof Player
                    ? ((Player) sender).getUniqueId().toString()
                    : instance.getIMessages().get("Executor-Names.Console");
            String timeString = args[2];
            long seconds = TimeUtils.parseTime(timeString);

            // Here an unparseable time (-1) is an error, not the first reason word as in the plain
            // ban command.
            if (seconds == -1L) {
                sender.sendMessage(usage);
                return;
            }

            // Durations above IConfig.MAX_TEMPBAN_DURATION are refused unless the sender holds the
            // bypass permission, and a duration exactly at the limit passes. The limit is treated
            // as seconds when formatted for the message.
            if (!sender.hasPermission("iutils.command.tempban.bypass") && seconds > IConfig.MAX_TEMPBAN_DURATION) {
                sender.sendMessage(instance.getIMessages().get("TempBan.Max-Duration")
                        .replaceAll("%duration%", TimeUtils.formatTime(IConfig.MAX_TEMPBAN_DURATION, TimeUnit.SECONDS)));
                return;
            }

            // Only the name lookup is deferred; the reason and seconds were fixed before it.
            instance.getPlayerManager().getUUID(targetName, targetUUID -> {
                if (targetUUID == null) {
                    sender.sendMessage(IMessages.NOT_REGISTERED);
                    return;
                }
                // The existing-ban, interaction and overwrite steps below run in the same order as
                // in the plain ban command.
                User targetUser = User.getByUUID(targetUUID);

                if(targetUser.getActiveBan() != null && !sender.hasPermission("iutils.command.ban.overwrite")) {
                    sender.sendMessage(instance.getIMessages().get("Ban.Banned"));
                    return;
                }

                // A player sender this refuses changes nothing, so it runs before the overwrite.
                if (sender instanceof Player && !User.getByPlayer((Player) sender).canInteractWith(targetUser)) {
                    sender.sendMessage(instance.getIMessages().get("Ban.Staff"));
                    return;
                }

                if(targetUser.getActiveBan() != null) {
                    String overwriteReason = instance.getIMessages().get("Automatic-Reasons.Ban-Overwrite");

                    sender.sendMessage(
                            instance.getIMessages().get("Ban.Overwritten")
                                    .replaceAll("%player%", targetUser.getColoredName())
                    );
                    targetUser.unban(executor, overwriteReason,false,false);
                }

                // This path always passes true for silent, because the flag was the first token.
                targetUser.ban(executor,seconds,reason,true);
                // The confirmation reads back the stored ban so its duration, end and remaining
                // time are reported as saved.
                Ban activeBan = targetUser.getActiveBan();
                sender.sendMessage(instance.getIMessages().get("Ban.Created")
                        .replaceAll("%player%",targetUser.getColoredName())
                        .replaceAll("%reason%", activeBan.getReason())
                        .replaceAll("%duration%",activeBan.getDuration())
                        .replaceAll("%until%", activeBan.getUntil())
                        .replaceAll("%remaining%",activeBan.getRemainingTime())
                );
            });
            return;
        }

        // Normal order: name at 0, time at 1, reason from 2; the time is validated before the
        // lookup, just as in the leading-flag path.
        String targetName = args[0];
        String executor = sender instanceof Player
                ? ((Player) sender).getUniqueId().toString()
                : instance.getIMessages().get("Executor-Names.Console");
        String timeString = args[1];
        long seconds = TimeUtils.parseTime(timeString);

        if (seconds == -1L) {
            sender.sendMessage(usage);
            return;
        }

        if (!sender.hasPermission("iutils.command.tempban.bypass") && seconds > IConfig.MAX_TEMPBAN_DURATION) {
            sender.sendMessage(instance.getIMessages().get("TempBan.Max-Duration")
                    .replaceAll("%duration%", TimeUtils.formatTime(IConfig.MAX_TEMPBAN_DURATION, TimeUnit.SECONDS)));
            return;
        }

        instance.getPlayerManager().getUUID(targetName, targetUUID -> {
            boolean isSilent = false;
            // The reason is escaped before the flag checks; escaping never changes a trailing -s
            // or -silent, so the tests below still see it.
            String reason = StringUtils.join(args, " ", 2, args.length).replace("\\", "\\\\").replace("$", "\\$");

            // A flag as a separate last word is dropped by rebuilding from args without the final
            // token and escaping again, so "Steve 1d spam -s" gives "spam".
            if (reason.endsWith(" -s")
                    || reason.endsWith(" -silent")) {

                if (reason.equalsIgnoreCase("-s")
                        || reason.equalsIgnoreCase("-silent")) {
                    sender.sendMessage(usage);
                    return;
                }

                isSilent = true;

                reason = StringUtils.join(args, " ", 2, args.length - 1)
                        .replace("\\", "\\\\")
                        .replace("$", "\\$");
            } else {
                // A flag joined to the last word, as in "spam-s", is stripped by pattern before
                // escaping. When the reason is only the flag, as in "Steve 1d -s", the usage is
                // shown instead.
                if (reason.endsWith("-s")
                        || reason.endsWith("-silent")) {

                    if (reason.equalsIgnoreCase("-s")
                            || reason.equalsIgnoreCase("-silent")) {
                        sender.sendMessage(usage);
                        return;
                    }

                    isSilent = true;

                    reason = StringUtils.join(args, " ", 2, args.length)
                            .replaceAll("-s$", "")
                            .replaceAll("-silent$", "")
                            .replace("\\", "\\\\")
                            .replace("$", "\\$");
                }
            }

            // The UUID is checked after the reason is parsed, so a flag-only reason shows the
            // usage even for an unknown name.
            if (targetUUID == null) {
                sender.sendMessage(IMessages.NOT_REGISTERED);
                return;
            }
            User targetUser = User.getByUUID(targetUUID);

            if(targetUser.getActiveBan() != null && !sender.hasPermission("iutils.command.ban.overwrite")) {
                sender.sendMessage(instance.getIMessages().get("Ban.Banned"));
                return;
            }

            // A player sender this refuses changes nothing, so it runs before the overwrite.
            if (sender instanceof Player && !User.getByPlayer((Player) sender).canInteractWith(targetUser)) {
                sender.sendMessage(instance.getIMessages().get("Ban.Staff"));
                return;
            }

            if(targetUser.getActiveBan() != null) {
                String overwriteReason = instance.getIMessages().get("Automatic-Reasons.Ban-Overwrite");

                sender.sendMessage(
                        instance.getIMessages().get("Ban.Overwritten")
                                .replaceAll("%player%", targetUser.getColoredName())
                );
                targetUser.unban(executor, overwriteReason,false,false);
            }

            // isSilent is true only when a trailing flag was found.
            targetUser.ban(executor,seconds,reason,isSilent);
            // Read back after the ban so the reported reason and times are those now stored for
            // the user.
            Ban activeBan = targetUser.getActiveBan();
            sender.sendMessage(instance.getIMessages().get("Ban.Created")
                    .replaceAll("%player%",targetUser.getColoredName())
                    .replaceAll("%reason%", activeBan.getReason())
                    .replaceAll("%duration%",activeBan.getDuration())
                    .replaceAll("%until%", activeBan.getUntil())
                    .replaceAll("%remaining%",activeBan.getRemainingTime())
            );
        });
    }
}
