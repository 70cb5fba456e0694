/*
 * Opens a history menu for a named player on the sender's screen. The name is resolved to a UUID
 * through the player manager's callback, and only a resolved UUID leads to the menu. An unknown
 * name gets the not-registered message.
 */
package cc.solvomex.iutils.commands.punishments;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.menu.HistoryMenu;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.IMessages;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.CommandWrapper;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@CommandInfo(names = {"history", "hist", "check", "c"}, permission = "iutils.command.history", playerOnly = true)
public class HistoryCommand extends CommandWrapper {

    private IUtils instance;

    public HistoryCommand(IUtils instance) {
        super(instance);

        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        String usage = CC.createUsage(label, "<player>");
        // The cast assumes a player sender, which the playerOnly flag in the annotation declares,
        // and it happens before the argument count is checked.
        Player player = (Player) sender;

        if (args.length != 1) {
            sender.sendMessage(usage);
            return;
        }

        String targetName = args[0];

        instance.getPlayerManager().getUUID(targetName, targetUUID -> {
            if (targetUUID == null) {
                sender.sendMessage(IMessages.NOT_REGISTERED);
                return;
            }

            User targetUser = User.getByUUID(targetUUID);
            
            new HistoryMenu(targetUser).openMenu(player);
        });
    }
}
