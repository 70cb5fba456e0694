/*
 * Empties a player's inventory and armour slots: the sender's own with no argument, or a named
 * online player's with one argument when the sender also holds iutils.command.clear.others. The
 * console with no argument, two or more arguments, or one argument without that permission all end
 * at the usage message. Only the sender is told of the result; a cleared target gets no message.
 */
package cc.solvomex.iutils.commands.base;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.IMessages;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.CommandWrapper;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@CommandInfo(
        names = {"clearinventory", "clear", "ci"},
        permission = "iutils.command.clearinventory"
)
public class ClearCommand extends CommandWrapper {

    private IUtils instance;

    public ClearCommand(IUtils instance) {
        super(instance);

        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        String usage = CC.createUsage(label, "[player]");

        if (args.length == 0) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(usage);
                return;
            }

            Player player = (Player) sender;

            player.getInventory().clear();
            player.getInventory().setArmorContents(null);

            player.sendMessage(instance.getIMessages().get("Clear.Cleared"));
            return;
        }

        // Without the others permission this branch is skipped and the call falls through to the
        // usage line below rather than to a permission message.
        if (args.length == 1 && sender.hasPermission("iutils.command.clear.others")) {
            Player target = Bukkit.getPlayer(args[0]);

            if (target == null) {
                sender.sendMessage(IMessages.NOT_ONLINE);
                return;
            }

            // The user record is used only for its coloured name in the confirmation.
            User user = User.getByPlayer(target);

            target.getInventory().clear();
            target.getInventory().setArmorContents(null);

            sender.sendMessage(instance.getIMessages().get("Clear.Cleared-Others").replaceAll("%player%", user.getColoredName()));
            return;
        }

        sender.sendMessage(usage);
    }
}
