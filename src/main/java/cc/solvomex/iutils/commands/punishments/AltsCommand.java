/*
 * Handles a staff command that looks up a named player and lists that player's alternate accounts,
 * with each name prefixed by a color from configured messages. execute checks the argument count
 * and refuses the literal argument "online". It then resolves the name to a UUID through the
 * player manager's callback. Inside that callback it sends the header message and then the line
 * built by colorAlts. colorAlts reads every color and the separator from the same message store
 * before it walks the alt list.
 */
package cc.solvomex.iutils.commands.punishments;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.IMessages;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.CommandWrapper;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

@CommandInfo(names = "alts", permission = "iutils.command.alts")
public class AltsCommand extends CommandWrapper {

    private IUtils instance;

    public AltsCommand(IUtils instance) {
        super(instance);

        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        String usage = CC.createUsage(label, "<player>");

        if (args.length != 1) {
            sender.sendMessage(usage);
            return;
        }

        // The word "online" is checked before any lookup, so it is never treated as a player name
        // and always gets a fixed refusal.
        if (args[0].equalsIgnoreCase("online")) {
            sender.sendMessage(CC.RED + "Disabled due to lag.");
            return;
        }

        instance.getPlayerManager().getUUID(args[0], targetUUID -> {
            // A null UUID means the player manager does not know the name, so only the
            // not-registered message is sent.
            if (targetUUID == null) {
                sender.sendMessage(IMessages.NOT_REGISTERED);
                return;
            }

            User targetUser = User.getByUUID(targetUUID);

            sender.sendMessage(instance.getIMessages().get("Alts.Message").replaceAll("%player%", targetUser.getColoredName()));
            sender.sendMessage(colorAlts(targetUser));
        });
    }

    /**
     * Builds one line from the user's alts. An active blacklist takes priority, then an active
     * ban, and only an account with neither gets the online or offline color, depending on whether
     * Bukkit finds it connected. For example, a banned alt that is online still gets the banned
     * color. An empty alt list yields an empty string.
     */
    private String colorAlts(User user) {
        boolean first = true;
        StringBuilder stringBuilder = new StringBuilder();
        String coloredName;

        String blacklistColor = instance.getIMessages().get("Alts.Color.Blacklisted");
        String bannedColor = instance.getIMessages().get("Alts.Color.Banned");
        String offlineColor = instance.getIMessages().get("Alts.Color.Offline");
        String onlineColor = instance.getIMessages().get("Alts.Color.Online");
        String separator = instance.getIMessages().get("Alts.Separator");

        for (UUID currentUUID : user.getAlts()) {
            User currentUser = User.getByUUID(currentUUID);

            if (Bukkit.getPlayer(currentUUID) == null) {
                if (currentUser.getActiveBlacklist() != null) {
                    coloredName = blacklistColor  + currentUser.getName();
                } else if (currentUser.getActiveBan() != null) {
                    coloredName = bannedColor + currentUser.getName();
                } else {
                    coloredName = offlineColor + currentUser.getName();
                }
            } else {
                if (currentUser.getActiveBlacklist() != null) {
                    coloredName = blacklistColor + currentUser.getName();
                } else if (currentUser.getActiveBan() != null) {
                    coloredName = bannedColor + currentUser.getName();
                } else {
                    coloredName = onlineColor + currentUser.getName();
                }
            }

            // The separator and one space go before every name except the first, so with separator
            // "," the alts A, B, C give "A, B, C".
            if (first) {
                stringBuilder.append(coloredName);
                first = false;
            } else {
                stringBuilder.append(separator).append(" ").append(coloredName);
            }
        }

        return stringBuilder.toString();
    }
}
