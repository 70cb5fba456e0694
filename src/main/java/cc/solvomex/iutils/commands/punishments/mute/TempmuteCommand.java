/*
 * Handles the temporary mute command: it reads a target name, a duration and a reason, with an
 * optional silent flag given either as the first argument or at the end of the reason. Both
 * branches parse the duration and enforce the configured maximum unless the sender has the bypass
 * permission. They then resolve the name to a UUID through the player manager and finish inside
 * that callback. There the code checks registration, an existing mute and whether the sender may
 * act on the target, lifts any active mute, applies the new one and reports it using the stored
 * mute's fields.
 */
package cc.solvomex.iutils.commands.punishments.mute;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.user.punishments.Mute;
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

@CommandInfo(names = {"tempmute", "tmute"}, permission = "iutils.command.tempmute")
public class TempmuteCommand extends CommandWrapper {

	private IUtils instance;

	public TempmuteCommand(IUtils instance) {
		super(instance);
		this.instance = instance;
	}

	@Override public void execute(CommandSender sender, Command command, String label, String[] args) {
        String usage = CC.createUsage(label, "<player> <time> <reason> [-s]");
        // Target, time and one reason word make at least three arguments; with a leading flag the
        // check below asks for four, so "-s Bob 1h" gets the usage line.
        if(args.length <= 2) {
            sender.sendMessage(usage);
            return;
        }
        
        boolean silent = false;

		// The test ignores case, so "-S" or "-Silent" also select the prefixed layout, where every
		// later index moves up by one.
		if(args[0].equalsIgnoreCase("-s") || args[0].equalsIgnoreCase("-silent")) {
            silent = true;
        }

		if(silent) {
		    if(args.length <= 3) {
                sender.sendMessage(usage);
                return;
            }

    		// The reason starts at index 3, after flag, target and time. Backslashes and dollar
    		// signs are escaped because in a replaceAll replacement they act as escapes and group
    		// references, and would not stay literal if this text is substituted that way.
    		String reason = StringUtils.join(args, " ", 3, args.length)
                    .replace("\\", "\\\\").replace("$", "\\$");
			String targetName = args[1];
			// Players are recorded by UUID string, and any other sender, such as the console, by
			// the configured console name.
			String executor = sender instanceof Player ? ((Player) sender).getUniqueId().toString() :
                    instance.getIMessages().get("Executor-Names.Console");

			String timeString = args[2];
		    long seconds = TimeUtils.parseTime(timeString);
		    // A result of -1 is treated as an unreadable duration and answered with the usage
		    // line.
		    if(seconds == -1) {
                sender.sendMessage(usage);
                return;
            }

            // Senders with the bypass permission skip the cap; others are told the configured
            // maximum, which is in seconds and formatted for the message.
            if(!sender.hasPermission("iutils.command.tempmute.bypass") &&
                    seconds > IConfig.MAX_TEMPMUTE_DURATION) {
                sender.sendMessage(instance.getIMessages().get("TempMute.Max-Duration")
                        .replaceAll("%duration%", TimeUtils.formatTime(
                                IConfig.MAX_TEMPMUTE_DURATION.longValue(), TimeUnit.SECONDS)));
                return;
            }

		    // Everything after this runs in the lookup's callback, so every later reply is sent
		    // from there; a null UUID is answered as not registered.
		    instance.getPlayerManager().getUUID(targetName, targetUUID -> {
                if(targetUUID == null) {
                    sender.sendMessage(IMessages.NOT_REGISTERED);
                    return;
                }

                User targetUser = User.getByUUID(targetUUID);
                // An existing mute blocks the command unless the sender holds the overwrite
                // permission, which is the mute one and not a tempmute one.
                if(targetUser.getActiveMute() != null && 
                        !sender.hasPermission("iutils.command.mute.overwrite")) {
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
                    // The old mute is lifted with the automatic overwrite reason first, so the new
                    // mute is applied to a target with none active.
                    targetUser.unmute(executor, overwriteReason, false, false);
                }

                // The silent argument is fixed to true in this branch because the leading flag was
                // given.
                targetUser.mute(executor, seconds, reason, true);
                // The confirmation reads reason, duration, end time and remaining time back from
                // the stored mute rather than from the local values.
                Mute activeMute = targetUser.getActiveMute();

                sender.sendMessage(instance.getIMessages().get("Mute.Created")
                        .replaceAll("%player%", targetUser.getColoredName())
                        .replaceAll("%reason%", activeMute.getReason())
                        .replaceAll("%duration%", activeMute.getDuration())
                        .replaceAll("%until%", activeMute.getUntil())
                        .replaceAll("%remaining%", activeMute.getRemainingTime()));
            });

		    // Keeps the prefixed branch from falling through into the plain layout below.
		    return;
        }

		// Plain layout: target at 0, time at 1, reason from 2, with an optional silent flag at the
		// end.
		String targetName = args[0];
		String executor = sender instanceof Player ? ((Player) sender).getUniqueId().toString() :
                instance.getIMessages().get("Executor-Names.Console");
		String timeString = args[1];
		long seconds = TimeUtils.parseTime(timeString);

        if(seconds == -1) {
            sender.sendMessage(usage);
            return;
        }

        if(!sender.hasPermission("iutils.command.tempmute.bypass") &&
                seconds > IConfig.MAX_TEMPMUTE_DURATION) {
            sender.sendMessage(instance.getIMessages().get("TempMute.Max-Duration")
                    .replaceAll("%duration%", TimeUtils.formatTime(
                            IConfig.MAX_TEMPMUTE_DURATION.longValue(), TimeUnit.SECONDS)));
            return;
        }

        // Reason parsing happens inside the callback and before the null check, so a reason made
        // only of the flag gets the usage line even when the name is unknown.
        instance.getPlayerManager().getUUID(targetName, targetUUID -> {
            String reason = StringUtils.join(args, " ", 2, args.length)
                    .replace("\\", "\\\\").replace("$", "\\$");
            boolean isSilent = false;

            // Suffix detection is case-sensitive, so "spam -S" keeps the flag as part of the
            // reason. Example: Bob 1h spam -s joins to "spam -s", the flag is its own word, and
            // the rejoin stops one argument early, giving "spam".
            if(reason.endsWith(" -s") || reason.endsWith(" -silent")) {
                if(reason.equalsIgnoreCase("-s") || reason.equalsIgnoreCase("-silent")) {
                    sender.sendMessage(usage);
                    return;
                }
                isSilent = true;
                reason = StringUtils.join(args, " ", 2, args.length -1)
                        .replace("\\", "\\\\").replace("$", "\\$");
            } else if(reason.endsWith("-s") || reason.endsWith("-silent")) {
                // A reason that is only "-s" or "-silent" ends with the flag but leaves no text,
                // so it gets the usage line.
                if(reason.equalsIgnoreCase("-s") || reason.equalsIgnoreCase("-silent")) {
                    sender.sendMessage(usage);
                    return;
                }
                isSilent = true;
                // Here the flag is attached to the last word: "spam-s" loses the trailing "-s" and
                // becomes "spam", and "spam-silent" likewise becomes "spam".
                reason = StringUtils.join(args, " ", 2, args.length).replaceAll("-s$", "")
                        .replaceAll("-silent$", "").replace("\\", "\\\\").replace("$", "\\$");
            }

            if(targetUUID == null) {
                sender.sendMessage(IMessages.NOT_REGISTERED);
                return;
            }

            User targetUser = User.getByUUID(targetUUID);
            if(targetUser.getActiveMute() != null &&
                    !sender.hasPermission("iutils.command.mute.overwrite")) {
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

            // isSilent stays false unless one of the suffix forms matched.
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
