/*
 * Kicks an online player with a reason, optionally silently, for a sender holding the kick
 * permission. Silence can be requested two ways: a leading "-s" or "-silent" before the player
 * name, or the same flag at the end of the reason. Either branch resolves the name to a UUID
 * through the player manager's callback and requires the player to be online. The console acts
 * without further checks, while a player sender must pass canInteractWith on the target before
 * kick is called and the configured confirmation is echoed.
 */
package cc.solvomex.iutils.commands.punishments;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.IMessages;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.CommandWrapper;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@CommandInfo(names = "kick", permission = "iutils.command.kick")
public class KickCommand extends CommandWrapper {

    private IUtils instance;

    public KickCommand(IUtils instance) {
        super(instance);

        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        String usage = CC.createUsage(label, "<player> <reason> [-s]");

        // At least a name and one reason word are needed; with a leading flag, a third word is
        // required further down.
        if (args.length <= 1) {
            sender.sendMessage(usage);
            return;
        }

        boolean silent = false;
        if (args[0].equalsIgnoreCase("-s") || args[0].equalsIgnoreCase("-silent")) {
            silent = true;
        }

        // In the leading-flag form, args[1] is the player and the reason starts at args[2], so "-s
        // Steve spam" kicks Steve silently for "spam".
        if (silent) {
            if (args.length <= 2) {
                sender.sendMessage(usage);
                return;
            }

            // "\" and "$" are escaped, backslashes first, because the reason later serves as a
            // replaceAll replacement string, where a bare "$" is read as a group reference.
            String reason = StringUtils.join(args, " ", 2, args.length).replace("\\", "\\\\").replace("$", "\\$");
            String targetName = args[1];
            // The online lookup runs now, before the callback, and its result is checked only
            // after the UUID resolves.
            Player target = Bukkit.getPlayer(targetName);
            // Only the text "CONSOLE" in the sender's name is swapped for the configured console
            // label; any other sender keeps its own name.
            String executor = sender.getName().replace("CONSOLE", instance.getIMessages().get("Executor-Names.Console"));

            instance.getPlayerManager().getUUID(targetName, targetUUID -> {
                if (targetUUID == null) {
                    sender.sendMessage(IMessages.NOT_REGISTERED);
                    return;
                }

                User targetUser = User.getByUUID(targetUUID);

                if (target == null) {
                    sender.sendMessage(IMessages.NOT_ONLINE);
                    return;
                }

                if (!(sender instanceof Player)) {
                    targetUser.kick(executor, reason, true);
                    sender.sendMessage(instance.getIMessages().get("Kick.Created").replaceAll("%player%", targetUser.getColoredName()).replaceAll("%reason%", reason));
                    return;
                }

                User user = User.getByPlayer((Player) sender);

                if (!user.canInteractWith(targetUser)) {
                    sender.sendMessage(instance.getIMessages().get("Kick.Staff"));
                    return;
                }

                targetUser.kick(executor, reason, true);
                sender.sendMessage(instance.getIMessages().get("Kick.Created").replaceAll("%player%", targetUser.getColoredName()).replaceAll("%reason%", reason));
            });
        } else {
            String targetName = args[0];
            Player target = Bukkit.getPlayer(targetName);
            String executor = sender.getName().replace("CONSOLE", instance.getIMessages().get("Executor-Names.Console"));

            instance.getPlayerManager().getUUID(targetName, targetUUID -> {
                // The reason is built inside the callback and checked for a trailing flag before
                // the UUID is checked, so a misused flag reports usage even for an unknown name.
                String reason = StringUtils.join(args, " ", 1, args.length).replace("\\", "\\\\").replace("$", "\\$");
                boolean isSilent = false;

                // A flag separated by a space is its own argument, so rejoining up to args.length
                // - 1 drops it: "Steve spam -s" gives reason "spam", silent.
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

                // The kick goes ahead only for a player Bukkit found online when the command ran.
                if (target == null) {
                    sender.sendMessage(IMessages.NOT_ONLINE);
                    return;
                }

                // Console senders skip the canInteractWith check and receive the same
                // confirmation.
                if (!(sender instanceof Player)) {
                    targetUser.kick(executor, reason, isSilent);
                    sender.sendMessage(instance.getIMessages().get("Kick.Created").replaceAll("%player%", targetUser.getColoredName()).replaceAll("%reason%", reason));
                    return;
                }

                User user = User.getByPlayer((Player) sender);

                if (!user.canInteractWith(targetUser)) {
                    sender.sendMessage(instance.getIMessages().get("Kick.Staff"));
                    return;
                }

                targetUser.kick(executor, reason, isSilent);
                sender.sendMessage(instance.getIMessages().get("Kick.Created").replaceAll("%player%", targetUser.getColoredName()).replaceAll("%reason%", reason));
            });
        }
    }
}
