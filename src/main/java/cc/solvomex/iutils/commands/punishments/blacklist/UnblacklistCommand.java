/*
 * Lifts a player's active blacklist, taking the same argument shape as blacklisting: an optional
 * leading or trailing -s/-silent flag, a target name resolved to a UUID through the player
 * manager, and a required reason. Inside the callback, unknown names and players with no active
 * blacklist are refused. Otherwise unblacklist is called, and the sender is told the target's
 * colored name and the reason. No canInteractWith check is made on player senders.
 */
package cc.solvomex.iutils.commands.punishments.blacklist;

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

@CommandInfo(names = "unblacklist", permission = "iutils.command.unblacklist")
public class UnblacklistCommand extends CommandWrapper {

    private IUtils instance;

    public UnblacklistCommand(IUtils instance) {
        super(instance);
        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        String usage = CC.createUsage(label, "<player> <reason>");

        // Both a name and a reason are required; a lone name only prints the usage.
        if(args.length <= 1) {
            sender.sendMessage(usage);
            return;
        }

        boolean silent = false;
        if(args[0].equalsIgnoreCase("-s") || args[0].equalsIgnoreCase("-silent")) silent = true;

        if(silent) {
            if(args.length <= 2) {
                sender.sendMessage(usage);
                return;
            }

            // The reason starts after the flag and the name. Escaping backslash and dollar keeps
            // them literal, because this text is passed straight to replaceAll as the %reason%
            // replacement below.
            final String reason = StringUtils.join(args, " ", 2, args.length).replace("\\", "\\\\").replace("$", "\\$");
            final String targetName = args[1];
            // The executor is the sender's UUID string, or the configured console name for
            // non-player senders.
            final String executor = (sender instanceof Player ? ((Player) sender).getUniqueId().toString() : instance.getIMessages().get("Executor-Names.Console"));

            // A null UUID in the callback means the name is not registered.
            instance.getPlayerManager().getUUID(targetName, targetUUID -> {
                if(targetUUID == null) {
                    sender.sendMessage(IMessages.NOT_REGISTERED);
                    return;
                }

                User targetUser = User.getByUUID(targetUUID);
                // The command is refused unless a blacklist is currently active.
                if(targetUser.getActiveBlacklist() == null) {
                    sender.sendMessage(instance.getIMessages().get("Unblacklist.Not-Blacklisted"));
                    return;
                }

                // The leading-flag form always passes true as the last argument, which carries the
                // silent flag in both calls here.
                targetUser.unblacklist(executor, reason, true, true);

                sender.sendMessage(instance.getIMessages().get("Unblacklist.Created")
                        .replaceAll("%player%", targetUser.getColoredName())
                        .replaceAll("%reason%", reason));
            });
            return;
        }

        final String targetName = args[0];
        final String executor = (sender instanceof Player ? ((Player) sender).getUniqueId().toString() : instance.getIMessages().get("Executor-Names.Console"));

        instance.getPlayerManager().getUUID(targetName, targetUUID -> {
            // On this first join, semicolons in the reason are turned into colons before any
            // escaping.
            String reason = StringUtils.join(args, " ", 1, args.length).replaceAll(";", ":").replace("\\", "\\\\").replace("$", "\\$");
            boolean isSilent = false;
            // A trailing " -s" or " -silent" makes the unblacklist silent, and the reason is
            // rejoined without the last word, so "Steve appeal accepted -s" gives "appeal
            // accepted".
            if(reason.endsWith(" -s") || reason.endsWith(" -silent")) {
                if(reason.equalsIgnoreCase("-s") || reason.equalsIgnoreCase("-silent")) {
                    sender.sendMessage(usage);
                    return;
                }

                isSilent = true;
                reason = StringUtils.join(args, " ", 1, args.length-1).replace("\\", "\\\\").replace("$", "\\$");
            } else {
                // A flag attached to the last word is trimmed from the end instead, and a reason
                // made only of the flag falls back to the usage message.
                if(reason.endsWith("-s") || reason.endsWith("-silent")) {
                    if(reason.equalsIgnoreCase("-s") || reason.equalsIgnoreCase("-silent")) {
                        sender.sendMessage(usage);
                        return;
                    }

                    isSilent = true;
                    reason = StringUtils.join(args, " ", 1, args.length).replaceAll("-s$", "").replaceAll("-silent$", "").replace("\\", "\\\\").replace("$", "\\$");
                }
            }

            // The name is checked only after the reason has been parsed.
            if(targetUUID == null) {
                sender.sendMessage(IMessages.NOT_REGISTERED);
                return;
            }

            User targetUser = User.getByUUID(targetUUID);
            if(targetUser.getActiveBlacklist() == null) {
                sender.sendMessage(instance.getIMessages().get("Unblacklist.Not-Blacklisted"));
                return;
            }

            targetUser.unblacklist(executor, reason, true, isSilent);

            // The message uses the reason as parsed here, not one read back from the user record.
            sender.sendMessage(instance.getIMessages().get("Unblacklist.Created")
                    .replaceAll("%player%", targetUser.getColoredName())
                    .replaceAll("%reason%", reason));
        });
    }
}
