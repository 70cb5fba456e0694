/*
 * Pulls one named online player to the sender's position and confirms with a message naming that
 * player. The alias list includes "s", and the command needs the teleporthere permission.
 */
package cc.solvomex.iutils.commands.base.teleport;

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
    names = {"teleporthere", "tphere", "s"},
    permission = "iutils.command.teleporthere",
    playerOnly = true
)
public class TeleportHereCommand extends CommandWrapper {
    private IUtils instance;

    public TeleportHereCommand(IUtils instance) {
        super(instance);
        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        String usage = CC.createUsage(label, "<player>");
        // The cast is made before the argument check and depends on playerOnly in the annotation.
        Player player = (Player) sender;

        if (args.length != 1) {
            sender.sendMessage(usage);
            return;
        }
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            player.sendMessage(IMessages.NOT_ONLINE);
            return;
        }
        User targetUser = User.getByPlayer(target);

        // The direction is the reverse of teleport with one name: the target moves and the sender
        // stays put.
        target.teleport(player);
        player.sendMessage(instance.getIMessages().get("Teleport.Here")
                .replaceAll("%player%", targetUser.getColoredName()));
    }
}
