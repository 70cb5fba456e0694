/*
 * Handles the unmute command: it takes a target name and a reason, with an optional silent flag
 * given either as the first argument or at the end of the reason. Each branch resolves the name to
 * a UUID through the player manager. Inside that callback it refuses unknown names and targets
 * with no active mute, then lifts the mute and confirms it with the reason.
 */
package cc.solvomex.iutils.commands.punishments.mute;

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

@CommandInfo(names = "unmute", permission = "iutils.command.unmute")
public class UnmuteCommand extends CommandWrapper {

	private IUtils instance;

	public UnmuteCommand(IUtils instance) {
		super(instance);
		this.instance = instance;
	}

	@Override public void execute(CommandSender sender, Command command, String label, String[] args) {
	    String usage = CC.createUsage(label, "<player> <reason>");
		// Target and one reason word are required; the prefixed layout checks for a third argument
		// below, so "-s Bob" gets the usage line.
		if(args.length <= 1) {
            sender.sendMessage(usage);
            return;
        }

		boolean silent = false;

		if(args[0].equalsIgnoreCase("-s") || args[0].equalsIgnoreCase("-silent")) {
            silent = true;
        }

		if(silent) {
		    if(args.length <= 2) {
                sender.sendMessage(usage);
                return;
            }

    		// The reason begins after flag and target. Backslashes and dollar signs are escaped
    		// because the reason is passed straight to replaceAll as the replacement for %reason%,
    		// where "paid $1" would otherwise be read as a group reference and fail.
    		String reason = StringUtils.join(args, " ", 2, args.length)
                    .replace("\\", "\\\\").replace("$", "\\$");
			String targetName = args[1];
			String executor = sender instanceof Player ? ((Player) sender).getUniqueId().toString() :
                    instance.getIMessages().get("Executor-Names.Console");

		    instance.getPlayerManager().getUUID(targetName, targetUUID -> {
                if(targetUUID == null) {
                    sender.sendMessage(IMessages.NOT_REGISTERED);
                    return;
                }

                User targetUser = User.getByUUID(targetUUID);
                if(targetUser.getActiveMute() == null) {
                    sender.sendMessage(instance.getIMessages().get("Unmute.Not-Muted"));
                    return;
                }

                // The last argument carries the silent choice, fixed to true here because of the
                // leading flag.
                targetUser.unmute(executor, reason, true, true);
                sender.sendMessage(instance.getIMessages().get("Unmute.Created")
                        .replaceAll("%player%", targetUser.getColoredName())
                        .replaceAll("%reason%", reason));
            });

		    return;
        }

		String targetName = args[0];
		String executor = sender instanceof Player ? ((Player) sender).getUniqueId().toString() :
                instance.getIMessages().get("Executor-Names.Console");

        instance.getPlayerManager().getUUID(targetName, targetUUID -> {
            // Semicolons become colons only in this first join; the reasons rejoined in the two
            // silent branches skip that step.
            String reason = StringUtils.join(args, " ", 1, args.length).replaceAll(";", ":")
                    .replace("\\", "\\\\").replace("$", "\\$");
            boolean isSilent = false;

            // Same suffix rules as the temporary mute: "spam -s" drops the last word, "spam-s"
            // loses its trailing flag, both case-sensitive, and a reason that is only the flag
            // gets the usage line.
            if(reason.endsWith(" -s") || reason.endsWith(" -silent")) {
                if(reason.equalsIgnoreCase("-s") || reason.equalsIgnoreCase("-silent")) {
                    sender.sendMessage(usage);
                    return;
                }
                isSilent = true;
                reason = StringUtils.join(args, " ", 1, args.length -1)
                        .replace("\\", "\\\\").replace("$", "\\$");
            } else if(reason.endsWith("-s") || reason.endsWith("-silent")) {
                if(reason.equalsIgnoreCase("-s") || reason.equalsIgnoreCase("-silent")) {
                    sender.sendMessage(usage);
                    return;
                }

                isSilent = true;
                reason = StringUtils.join(args, " ", 1, args.length).replaceAll("-s$", "")
                        .replaceAll("-silent$", "").replace("\\", "\\\\")
                        .replace("$", "\\$");
            }

            // Reason parsing ran before this null check, so a bare flag gets the usage line even
            // for an unknown name.
            if(targetUUID == null) {
                sender.sendMessage(IMessages.NOT_REGISTERED);
                return;
            }

            User targetUser = User.getByUUID(targetUUID);
            if(targetUser.getActiveMute() == null) {
                sender.sendMessage(instance.getIMessages().get("Unmute.Not-Muted"));
                return;
            }

            // isSilent is false unless one of the suffix forms matched above.
            targetUser.unmute(executor, reason, true, isSilent);
            sender.sendMessage(instance.getIMessages().get("Unmute.Created")
                    .replaceAll("%player%", targetUser.getColoredName())
                    .replaceAll("%reason%", reason));
        });
	}
}
