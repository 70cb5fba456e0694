/*
 * Lets a player toggle whether vanished users are hidden from their own view. A static list of
 * UUIDs records who has hiding on. Turning it on hides each online user flagged vanished at that
 * moment; turning it off shows every online player again.
 */
package cc.solvomex.iutils.commands.staffutils;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.CommandWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@CommandInfo(
        names = {"hidestaff", "showstaff"},
        permission = "iutils.command.hidestaff",
        playerOnly = true
)
public class HideStaffCommand extends CommandWrapper {
    private IUtils instance;

    public HideStaffCommand(IUtils instance) {
        super(instance);
        this.instance = instance;
    }

    // Static, so the one list is shared by all instances; an id being present means hiding is on
    // for that player.
    private static List<UUID> hideStaff = new ArrayList<>();

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        String USAGE = CC.createUsage(label);

        if (args.length != 0) {
            sender.sendMessage(USAGE);
            return;
        }

        Player player = (Player) sender;
        // True when the player is not yet listed, so staffHidden names the state after this
        // toggle, not before it.
        boolean staffHidden = !hideStaff.contains(player.getUniqueId());
        if (!staffHidden) {
            hideStaff.remove(player.getUniqueId());
            player.sendMessage(instance.getIMessages().get("HideStaff.Disabled"));
            // Every online player is shown, not only vanished ones, since the command does not
            // track whom it hid.
            for (Player current : Bukkit.getOnlinePlayers()) {
                player.showPlayer(current);
            }
        } else {
            hideStaff.add(player.getUniqueId());
            player.sendMessage(instance.getIMessages().get("HideStaff.Enabled"));
            for (Player current : Bukkit.getOnlinePlayers()) {
                User currentUser = User.getByPlayer(current);
                // Only users vanished right now are hidden; someone who vanishes later is not
                // hidden by this command.
                if (!currentUser.isVanished()) continue;
                player.hidePlayer(current);
            }
        }
    }

    // Returns the live list itself, so changes made through it change the toggle state.
    public static List<UUID> getHideStaff() {
        return hideStaff;
    }
}
