/*
 * Mutes a player, either permanently or for a parsed duration, with an optional leading or
 * trailing -s/-silent flag. The word after the name is tried as a time. It becomes a duration only
 * when it parses, more words follow it, and the sender holds the tempmute permission; otherwise it
 * stays as the first reason word and seconds is -1. The target name is resolved to a UUID, and the
 * callback checks registration, any existing mute and canInteractWith for player senders. With the
 * overwrite permission, an existing mute is unmuted first and the new mute is then applied.
 */
package cc.solvomex.iutils.commands.punishments.mute;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.user.punishments.Mute;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.IMessages;
import cc.solvomex.iutils.utils.TimeUtils;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.CommandWrapper;

import org.apache.commons.lang.StringUtils;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@CommandInfo(names = "mute", permission = "iutils.command.mute")
public class MuteCommand extends CommandWrapper {

    /**
     * Plugin instance used for messages and the player manager.
     */
    private IUtils instance;

    public MuteCommand(IUtils instance) {
        super(instance);
        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        String usage = CC.createUsage(label, "<player> <time> <reason> [-s]");

        // A name alone is rejected; at least one more word must follow it.
        if(args.length <= 1) {
            sender.sendMessage(usage);
            return;
        }

        boolean silent = false;
        if(args[0].equalsIgnoreCase("-s") || args[0].equalsIgnoreCase("-silent")) silent = true;

        if(silent) {
            // With a leading flag, a name and at least one more word must come after it.
            if(args.length <= 2) {
                sender.sendMessage(usage);
                return;
            }

            final String targetName = args[1];
            final String executor = (sender instanceof Player ? ((Player) sender).getUniqueId().toString() : instance.getIMessages().get("Executor-Names.Console"));

            instance.getPlayerManager().getUUID(targetName, targetUUID -> {
                String reason;
                String timeString = args[2];
                // A result of -1 from parseTime is treated as "not a time", so the token stays
                // part of the reason.
                long seconds = TimeUtils.parseTime(timeString);

                if(seconds == -1) {
                    reason = StringUtils.join(args, " ", 2, args.length);
                } else {
                    // A parsed time needs a reason word after it and the tempmute permission;
                    // failing either, seconds becomes -1 and the token returns to the reason. For
                    // "-s Steve T spam" with T parsing, the sender gets reason "spam" and T's
                    // duration with the permission, or reason "T spam" and a permanent mute
                    // without it.
                    if(args.length > 3) {
                        if(sender.hasPermission("iutils.command.tempmute")) {
                            reason = StringUtils.join(args, " ", 3, args.length);
                        } else {
                            reason = StringUtils.join(args, " ", 2, args.length);
                            seconds = -1;
                        }
                    } else {
                        reason = StringUtils.join(args, " ", 2, args.length);
                        seconds = -1;
                    }
                }

                if(targetUUID == null) {
                    sender.sendMessage(IMessages.NOT_REGISTERED);
                    return;
                }

                User targetUser = User.getByUUID(targetUUID);
                // Without the overwrite permission, an existing mute blocks a new one.
                if(targetUser.getActiveMute() != null && !sender.hasPermission("iutils.command.mute.overwrite")) {
                    sender.sendMessage(instance.getIMessages().get("Mute.Muted"));
                    return;
                }

                // A player sender this refuses changes nothing, so it runs before the overwrite.
                if(sender instanceof Player && !User.getByPlayer((Player) sender).canInteractWith(targetUser)) {
                    sender.sendMessage(instance.getIMessages().get("Mute.Staff"));
                    return;
                }

                // With the permission, the current mute is first unmuted using the configured
                // automatic reason, with both boolean arguments false; the sender is told of the
                // overwrite before the new mute is made.
                if(targetUser.getActiveMute() != null) {
                    String overwriteReason = instance.getIMessages().get("Automatic-Reasons.Mute-Overwrite");

                    sender.sendMessage(instance.getIMessages().get("Mute.Overwritten")
                            .replaceAll("%player%", targetUser.getColoredName()));

                    targetUser.unmute(executor, overwriteReason, false, false);
                }

                // Escaping happens only at this point, after the flag checks, so backslash and
                // dollar stay literal when the reason becomes a replaceAll replacement in the
                // message.
                reason = reason.replace("\\", "\\\\").replace("$", "\\$");

                // The leading-flag form always mutes silently.
                targetUser.mute(executor, seconds, reason, true);

                // The new mute is read back for its reason, duration, end time and remaining time.
                Mute activeMute = targetUser.getActiveMute();
                sender.sendMessage(instance.getIMessages().get("Mute.Created")
                        .replaceAll("%player%", targetUser.getColoredName())
                        .replaceAll("%reason%", activeMute.getReason())
                        .replaceAll("%duration%", activeMute.getDuration())
                        .replaceAll("%until%", activeMute.getUntil())
                        .replaceAll("%remaining%", activeMute.getRemainingTime()));
            });
            return;
        }

        final String targetName = args[0];
        final String executor = (sender instanceof Player ? ((Player) sender).getUniqueId().toString() : instance.getIMessages().get("Executor-Names.Console"));

        instance.getPlayerManager().getUUID(targetName, targetUUID -> {
            String reason;
            boolean isSilent = false;
            String timeString = args[1];
            // The same time rule as the leading-flag branch applies, shifted one place: args[1] is
            // the time candidate, and the reason starts at index 1 or 2.
            long seconds = TimeUtils.parseTime(timeString);

            if(seconds == -1) {
                reason = StringUtils.join(args, " ", 1, args.length);
            } else {
                if(args.length > 2) {
                    if(sender.hasPermission("iutils.command.tempmute")) {
                        reason = StringUtils.join(args, " ", 2, args.length);
                    } else {
                        reason = StringUtils.join(args, " ", 1, args.length);
                        seconds = -1;
                    }
                } else {
                    // For "/mute Steve T" where T parses but nothing follows it, the reason is "T"
                    // and the mute is permanent.
                    reason = StringUtils.join(args, " ", 1, args.length);
                    seconds = -1;
                }
            }

            // The reason is rejoined from the index it came from (1 when permanent, 2 when timed),
            // then again without the last word to drop the flag, so a timed "Steve T spam -s"
            // gives "spam".
            if(reason.endsWith(" -s") || reason.endsWith(" -silent")) {
                isSilent = true;
                if(seconds == -1) {
                    reason = StringUtils.join(args, " ", 1, args.length);
                } else {
                    reason = StringUtils.join(args, " ", 2, args.length);
                }

                if(reason.equalsIgnoreCase("-s") || reason.equalsIgnoreCase("-silent")) {
                    sender.sendMessage(usage);
                    return;
                }

                if(seconds == -1) {
                    reason = StringUtils.join(args, " ", 1, args.length-1);
                } else {
                    reason = StringUtils.join(args, " ", 2, args.length-1);
                }
            } else {
                // A flag attached to the last word is cut from the end, so "spam-silent" becomes
                // "spam". A timed "Steve T -s" leaves the reason as only "-s", which shows the
                // usage.
                if(reason.endsWith("-s") || reason.endsWith("-silent")) {
                    if(seconds == -1) {
                        reason = StringUtils.join(args, " ", 1, args.length);
                    } else {
                        reason = StringUtils.join(args, " ", 2, args.length);
                    }

                    if(reason.equalsIgnoreCase("-s") || reason.equalsIgnoreCase("-silent")) {
                        sender.sendMessage(usage);
                        return;
                    }

                    isSilent = true;
                    reason = reason.replaceAll("-s$", "").replaceAll("-silent$", "");
                }
            }

            // The name is checked only after parsing, so a flag-only reason shows the usage even
            // for an unknown name.
            if(targetUUID == null) {
                sender.sendMessage(IMessages.NOT_REGISTERED);
                return;
            }

            User targetUser = User.getByUUID(targetUUID);
            if(targetUser.getActiveMute() != null && !sender.hasPermission("iutils.command.mute.overwrite")) {
                sender.sendMessage(instance.getIMessages().get("Mute.Muted"));
                return;
            }

            // A player sender this refuses changes nothing, so it runs before the overwrite.
            if(sender instanceof Player && !User.getByPlayer((Player) sender).canInteractWith(targetUser)) {
                sender.sendMessage(instance.getIMessages().get("Mute.Staff"));
                return;
            }

            if(targetUser.getActiveMute() != null) {
                String overwriteReason = instance.getIMessages().get("Automatic-Reasons.Mute-Overwrite");

                sender.sendMessage(instance.getIMessages().get("Mute.Overwritten")
                        .replaceAll("%player%", targetUser.getColoredName()));

                targetUser.unmute(executor, overwriteReason, false, false);
            }

            // Escaping happens here too, after the flag text has been trimmed.
            reason = reason.replace("\\", "\\\\").replace("$", "\\$");

            // In this form the silent flag comes only from the trailing-flag parsing above.
            targetUser.mute(executor, seconds, reason, isSilent);

            Mute activeMute = targetUser.getActiveMute();
            sender.sendMessage(instance.getIMessages().get("Mute.Created")
                    .replaceAll("%player%", targetUser.getColoredName())
                    .replaceAll("%reason%", activeMute.getReason())
                    .replaceAll("%duration%", activeMute.getDuration())
                    .replaceAll("%until%", activeMute.getUntil())
                    .replaceAll("%remaining%", activeMute.getRemainingTime()));
        });
    }
}
