/*
 * Bans a player named in the arguments, with an optional duration and a reason, and with a silent
 * flag given either as the first token or at the end. The name is resolved to a UUID through the
 * player manager, and all remaining work runs inside that lookup's callback. There are two
 * near-identical paths: one for a leading flag and one for the normal order. Each runs the same
 * fixed steps: parse duration and reason, reject unknown names, check an existing ban against the
 * overwrite permission, check the sender may act on the target, lift the old ban, then create the
 * new ban and report it.
 */
package cc.solvomex.iutils.commands.punishments.ban;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.user.punishments.Ban;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.IMessages;
import cc.solvomex.iutils.utils.TimeUtils;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.CommandWrapper;

import org.apache.commons.lang.StringUtils;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@CommandInfo(names = { "ban" }, permission = "iutils.command.ban")
public class BanCommand extends CommandWrapper {

    // Plugin instance, used for configured messages and the player manager; it is the same object
    // handed to the superclass.
    private IUtils instance;

    public BanCommand(IUtils instance) {
        super(instance);
        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        // Built once, because it is sent both for too few arguments here and for a lone flag
        // inside the callback.
        String usage = CC.createUsage(label, "<player> <time> <reason> [-s]");

        // A name and at least one more token are needed, so zero or one argument only shows the
        // usage.
        if (args.length <= 1) {
            sender.sendMessage(usage);
            return;
        }

        boolean silent = false;

        // A leading -s or -silent, in any case, shifts every position right by one: name at 1,
        // time at 2, reason after.
        if (args[0].equalsIgnoreCase("-s")
                || args[0].equalsIgnoreCase("-silent")) {
            silent = true;
        }

        if (silent) {
            // With the flag in slot 0, the minimum is three tokens: flag, name, and one time or
            // reason word.
            if (args.length <= 2) {
                sender.sendMessage(usage);
                return;
            }

            String targetName = args[1];
            // Players are recorded by their UUID string, and any other sender by the name
            // configured under Executor-Names.Console.
            String executor = sender instanceof Player
                    ? ((Player) sender).getUniqueId().toString()
                    : instance.getIMessages().get("Executor-Names.Console");
            // The callback receives the UUID, or null for a name the player manager cannot
            // resolve, and only then builds the reason.
            instance.getPlayerManager().getUUID(targetName, targetUUID -> {
                String timeString = args[2];
                long seconds = TimeUtils.parseTime(timeString);
                String reason;

                // When args[2] does not parse (-1), it is just the first reason word, so "-s Steve
                // hacking badly" gives the reason "hacking badly".
                if (seconds == -1L) {
                    reason = StringUtils.join(args, " ", 2, args.length);
                } else {
                    // A parsed time only becomes the duration when reason words follow and the
                    // sender holds iutils.command.tempban. Otherwise seconds is reset to -1 and
                    // the time token stays in the reason. For example, "-s Steve 7d griefing"
                    // without that permission gives the reason "7d griefing".
                    if (args.length > 3) {
                        if (sender.hasPermission("iutils.command.tempban")) {
                            reason = StringUtils.join(args, " ", 3, args.length);
                        } else {
                            reason = StringUtils.join(args, " ", 2, args.length);
                            seconds = -1L;
                        }
                    } else {
                        // With a time but no further words, the time token itself becomes the
                        // reason.
                        reason = StringUtils.join(args, " ", 2, args.length);
                        seconds = -1L;
                    }
                }

                // The name is checked only after the reason is built; an unresolved name ends the
                // command here with nothing changed.
                if (targetUUID == null) {
                    sender.sendMessage(IMessages.NOT_REGISTERED);
                    return;
                }
                User targetUser = User.getByUUID(targetUUID);

                // Replacing an existing ban needs iutils.command.ban.overwrite; without it the
                // command stops before any change.
                if(targetUser.getActiveBan() != null && !sender.hasPermission("iutils.command.ban.overwrite")) {
                    sender.sendMessage(instance.getIMessages().get("Ban.Banned"));
                    return;
                }

                // A player sender this refuses changes nothing, so it runs before the overwrite.
                if (sender instanceof Player && !User.getByPlayer((Player) sender).canInteractWith(targetUser)) {
                    sender.sendMessage(instance.getIMessages().get("Ban.Staff"));
                    return;
                }

                // The old ban is lifted first, under the configured overwrite reason with both
                // flags false, so the ban created below is the one getActiveBan returns
                // afterwards.
                if(targetUser.getActiveBan() != null) {
                    String overwriteReason = instance.getIMessages().get("Automatic-Reasons.Ban-Overwrite");

                    sender.sendMessage(
                            instance.getIMessages().get("Ban.Overwritten")
                                    .replaceAll("%player%", targetUser.getColoredName())
                    );
                    targetUser.unban(executor, overwriteReason,false,false);
                }

                // String.replaceAll treats backslash and $ as special in a replacement, and the
                // reason is later substituted into the confirmation message, so both are escaped
                // here.
                reason = reason.replace("\\", "\\\\").replace("$", "\\$");

                // This path always passes true for silent, because the flag was the first token.
                targetUser.ban(executor,seconds,reason,true);
                // The confirmation reads back the stored ban, so duration, end and remaining time
                // come from it rather than from the raw time token.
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

        // Normal order: name at 0, time at 1, reason after; a silent flag here can only come at
        // the end.
        String targetName = args[0];
        String executor = sender instanceof Player
                ? ((Player) sender).getUniqueId().toString()
                : instance.getIMessages().get("Executor-Names.Console");
        instance.getPlayerManager().getUUID(targetName, targetUUID -> {
            boolean isSilent = false;
            String timeString = args[1];
            long seconds = TimeUtils.parseTime(timeString);
            String reason;

            // Same duration rules as above with indices one lower, so "Steve 7d griefing" from a
            // sender with the tempban permission gives the reason "griefing".
            if (seconds == -1L) {
                reason = StringUtils.join(args, " ", 1, args.length);
            } else {
                if (args.length > 2) {
                    if (sender.hasPermission("iutils.command.tempban")) {
                        reason = StringUtils.join(args, " ", 2, args.length);
                    } else {
                        reason = StringUtils.join(args, " ", 1, args.length);
                        seconds = -1L;
                    }
                } else {
                    reason = StringUtils.join(args, " ", 1, args.length);
                    seconds = -1L;
                }
            }

            // A flag as its own last word is found by the leading space. The reason is rebuilt
            // from the start index chosen above and its last token dropped, so "Steve 7d griefing
            // -s" gives "griefing".
            if (reason.endsWith(" -s")
                    || reason.endsWith(" -silent")) {

                if (seconds == -1L) {
                    reason = StringUtils.join(args, " ", 1, args.length);
                } else {
                    reason = StringUtils.join(args, " ", 2, args.length);
                }

                // A reason consisting of only the flag means no real reason was given, so the
                // usage is shown.
                if (reason.equalsIgnoreCase("-s")
                        || reason.equalsIgnoreCase("-silent")) {
                    sender.sendMessage(usage);
                    return;
                }

                isSilent = true;

                if (seconds == -1L) {
                    reason = StringUtils.join(args, " ", 1, args.length - 1);
                } else {
                    reason = StringUtils.join(args, " ", 2, args.length - 1);
                }
            } else {
                // A flag joined to the last word also counts, and endsWith here is case-sensitive.
                // For "Steve -s" the whole reason is "-s", which takes the usage return below.
                if (reason.endsWith("-s")
                        || reason.endsWith("-silent")) {

                    if (seconds == -1L) {
                        reason = StringUtils.join(args, " ", 1, args.length);
                    } else {
                        reason = StringUtils.join(args, " ", 2, args.length);
                    }

                    if (reason.equalsIgnoreCase("-s")
                            || reason.equalsIgnoreCase("-silent")) {
                        sender.sendMessage(usage);
                        return;
                    }

                    isSilent = true;

                    // The -s pattern is removed first, and a reason ending in -silent does not end
                    // in -s, so the second pattern then strips -silent. For example, "griefing-s"
                    // becomes "griefing".
                    reason = reason.replaceAll("-s$", "")
                            .replaceAll("-silent$", "");
                }
            }

            // An unresolved name is rejected only after parsing, so a flag-only reason shows the
            // usage even for an unknown player.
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

            reason = reason.replace("\\", "\\\\").replace("$", "\\$");

            // isSilent is true only when a trailing flag was found.
            targetUser.ban(executor,seconds,reason,isSilent);
            // Read back after the ban so the reported reason and times are those the user now
            // holds.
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
