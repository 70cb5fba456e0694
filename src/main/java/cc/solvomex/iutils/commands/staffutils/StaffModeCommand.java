/*
 * Toggles staff mode for the sending player, taking no arguments; entering or leaving the mode is
 * done by the user's staff-mode object.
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

@CommandInfo(
        names = {
                "staffmode",
                "staff",
                "modmode",
                "mod",
                "hackermode",
                "h"
        },
        playerOnly = true,
        permission = "iutils.command.staffmode"
)
public class StaffModeCommand extends CommandWrapper {

    public StaffModeCommand(IUtils instance) {
        super(instance);
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        String USAGE = CC.createUsage(label);
        // Any argument at all is rejected, since the command only toggles.
        if (args.length != 0) {
            sender.sendMessage(USAGE);
            return;
        }
        Player player = (Player) sender;
        User user = User.getByPlayer(player);
        // The new state is the inverse of the user's current staff-mode flag.
        boolean staffMode = !user.isStaffMode();

        // Passes the new state with a second argument of true; what that flag does is decided
        // inside setEnabled.
        user.getStaffMode().setEnabled(staffMode, true);
    }
}
