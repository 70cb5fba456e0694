/*
 * Handles the blacklist command: it reads an optional -s/-silent flag, either as the first word or
 * at the end, and resolves the target name to a UUID through the player manager. The rest of the
 * work happens in a callback, which rejects unknown names and players who are already blacklisted.
 * Console senders pass straight through, while a player sender must pass canInteractWith before
 * blacklist is called on the target and the stored reason is reported back. Backslashes and dollar
 * signs in the reason are escaped before it is used.
 */
package cc.solvomex.iutils.commands.punishments.blacklist;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.user.punishments.Blacklist;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.IMessages;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.CommandWrapper;

import org.apache.commons.lang.StringUtils;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@CommandInfo(names = "blacklist", permission = "iutils.command.blacklist")
public class BlacklistCommand extends CommandWrapper {

    /**
     * Plugin instance, kept for its message store and player manager.
     */
    private IUtils instance;

    public BlacklistCommand(IUtils instance) {
        super(instance);
        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        String usage = CC.createUsage(label, "<player> <reason>");

        // A name and at least one reason word are required; the leading-flag branch below requires
        // one word more.
        if(args.length <= 1) {
            sender.sendMessage(usage);
            return;
        }

        boolean silent = false;
        // Only the first word is checked here, and case is ignored, so -S also counts; a flag at
        // the end is handled later, inside the callback.
        if(args[0].equalsIgnoreCase("-s") || args[0].equalsIgnoreCase("-silent")) silent = true;

        if(silent) {
            if(args.length <= 2) {
                sender.sendMessage(usage);
                return;
            }

            // The reason is every word from the third onward. Escaping backslash and dollar keeps
            // them literal when the text later serves as a String.replaceAll replacement, so "paid
            // $5" is stored as "paid \$5" and shown as "paid $5".
            final String reason = StringUtils.join(args, " ", 2, args.length).replace("\\", "\\\\").replace("$", "\\$");
            final String targetName = args[1];
            // The executor is recorded as the sender's UUID string, or as the configured console
            // name when the sender is not a player.
            final String executor = (sender instanceof Player ? ((Player) sender).getUniqueId().toString() : instance.getIMessages().get("Executor-Names.Console"));

            // The callback receives null when the name has no registered UUID, and every check
            // that needs the target runs inside it.
            instance.getPlayerManager().getUUID(targetName, targetUUID -> {
                if(targetUUID == null) {
                    sender.sendMessage(IMessages.NOT_REGISTERED);
                    return;
                }

                User targetUser = User.getByUUID(targetUUID);
                // A second blacklist is refused while one is active; unlike mutes, there is no
                // overwrite path.
                if(targetUser.getActiveBlacklist() != null) {
                    sender.sendMessage(instance.getIMessages().get("Blacklist.Blacklisted"));
                    return;
                }

                // Non-player senders skip the canInteractWith check.
                if(!(sender instanceof Player)) {
                    // The leading-flag form always blacklists silently.
                    targetUser.blacklist(executor, reason, true);

                    // The blacklist just created is read back so its stored reason can go into the
                    // message.
                    Blacklist activeBlacklist = targetUser.getActiveBlacklist();
                    sender.sendMessage(instance.getIMessages().get("Blacklist.Created")
                            .replaceAll("%player%", targetUser.getColoredName())
                            .replaceAll("%reason%", activeBlacklist.getReason()));
                    return;
                }

                User user = User.getByPlayer((Player) sender);
                if(!user.canInteractWith(targetUser)) {
                    sender.sendMessage(instance.getIMessages().get("Blacklist.Staff"));
                    return;
                }

                targetUser.blacklist(executor, reason, true);

                Blacklist activeBlacklist = targetUser.getActiveBlacklist();
                sender.sendMessage(instance.getIMessages().get("Blacklist.Created")
                        .replaceAll("%player%", targetUser.getColoredName())
                        .replaceAll("%reason%", activeBlacklist.getReason()));
            });
            return;
        }

        final String targetName = args[0];
        final String executor = (sender instanceof Player ? ((Player) sender).getUniqueId().toString() : instance.getIMessages().get("Executor-Names.Console"));

        instance.getPlayerManager().getUUID(targetName, targetUUID -> {
            // Without a leading flag, the reason is every word after the name, and it is searched
            // for a trailing flag before use.
            String reason = StringUtils.join(args, " ", 1, args.length).replace("\\", "\\\\").replace("$", "\\$");
            boolean isSilent = false;
            // A trailing " -s" or " -silent" is matched case-sensitively; the reason is then
            // rebuilt without the last argument, so "Steve cheating -s" gives reason "cheating"
            // with silent set.
            if(reason.endsWith(" -s") || reason.endsWith(" -silent")) {
                if(reason.equalsIgnoreCase("-s") || reason.equalsIgnoreCase("-silent")) {
                    sender.sendMessage(usage);
                    return;
                }

                isSilent = true;
                reason = StringUtils.join(args, " ", 1, args.length-1).replace("\\", "\\\\").replace("$", "\\$");
            } else {
                // A flag attached to the last word is cut off the end, so "cheating-s" becomes
                // "cheating"; when the whole reason is just "-s" or "-silent", the usage is shown
                // instead.
                if(reason.endsWith("-s") || reason.endsWith("-silent")) {
                    if(reason.equalsIgnoreCase("-s") || reason.equalsIgnoreCase("-silent")) {
                        sender.sendMessage(usage);
                        return;
                    }

                    isSilent = true;
                    reason = StringUtils.join(args, " ", 1, args.length).replaceAll("-s$", "").replaceAll("-silent$", "").replace("\\", "\\\\").replace("$", "\\$");
                }
            }

            // The name is checked only after reason parsing, so a reason that is only the flag
            // gets the usage message even for an unknown name.
            if(targetUUID == null) {
                sender.sendMessage(IMessages.NOT_REGISTERED);
                return;
            }

            User targetUser = User.getByUUID(targetUUID);
            if(targetUser.getActiveBlacklist() != null) {
                sender.sendMessage(instance.getIMessages().get("Blacklist.Blacklisted"));
                return;
            }

            if(!(sender instanceof Player)) {
                targetUser.blacklist(executor, reason, isSilent);

                Blacklist activeBlacklist = targetUser.getActiveBlacklist();
                sender.sendMessage(instance.getIMessages().get("Blacklist.Created")
                        .replaceAll("%player%", targetUser.getColoredName())
                        .replaceAll("%reason%", activeBlacklist.getReason()));
                return;
            }

            User user = User.getByPlayer((Player) sender);
            if(!user.canInteractWith(targetUser)) {
                sender.sendMessage(instance.getIMessages().get("Blacklist.Staff"));
                return;
            }

            // In this form the silent flag comes only from the trailing-flag parsing above.
            targetUser.blacklist(executor, reason, isSilent);

            Blacklist activeBlacklist = targetUser.getActiveBlacklist();
            sender.sendMessage(instance.getIMessages().get("Blacklist.Created")
                    .replaceAll("%player%", targetUser.getColoredName())
                    .replaceAll("%reason%", activeBlacklist.getReason()));
        });
    }
}
