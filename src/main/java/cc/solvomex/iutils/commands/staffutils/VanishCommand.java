/*
 * Toggles the sending player's vanish state. With no arguments it reads the current state from
 * User and passes the inverse to the user's staff mode.
 */
package cc.solvomex.iutils.commands.staffutils;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.CommandWrapper;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@CommandInfo(names = {"vanish", "v"}, permission = "iutils.command.vanish", playerOnly = true)
public class VanishCommand extends CommandWrapper {

    public VanishCommand(IUtils instance) {
        super(instance);
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        final String USAGE = CC.createUsage(label);

        // The argument check comes before the Player cast, so the usage reply goes through the
        // plain sender.
        if (args.length != 0) {
            sender.sendMessage(USAGE);
            return;
        }

        Player player = (Player) sender;
        User user = User.getByPlayer(player);

        // The toggle only alternates if isVanished and getStaffMode().setVanished refer to the
        // same state.
        boolean vanish = !user.isVanished();
        user.getStaffMode().setVanished(vanish, true);
    }
}
