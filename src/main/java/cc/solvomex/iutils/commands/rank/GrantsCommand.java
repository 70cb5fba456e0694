/*
 * Opens the grant-history menu for a named player. The name is resolved to a UUID through a
 * callback, an unknown name is answered with the not-registered message, and otherwise a
 * GrantsMenu for that user is opened for the sender.
 */
package cc.solvomex.iutils.commands.rank;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.menu.GrantsMenu;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.IMessages;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.CommandWrapper;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@CommandInfo(names = {"grants"}, permission = "iutils.command.grants", description = "Check a players grant", usage = "/grants <player>", playerOnly = true)
public class GrantsCommand extends CommandWrapper {

    private IUtils instance;

    public GrantsCommand(IUtils instance) {
        super(instance);
        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        String USAGE = CC.createUsage(label, "<player>");
        // The cast to Player rests on playerOnly = true in the annotation.
        Player player = (Player) sender;

        // Exactly one argument is accepted; no name, or more than one, gets the usage line.
        if (args.length != 1) {
            player.sendMessage(USAGE);
            return;
        }

        instance.getPlayerManager().getUUID(args[0], uuid -> {
            if (uuid == null) {
                player.sendMessage(IMessages.NOT_REGISTERED);
                return;
            }

            User target = User.getByUUID(uuid);

            new GrantsMenu(target).openMenu(player);
        });
    }
}
