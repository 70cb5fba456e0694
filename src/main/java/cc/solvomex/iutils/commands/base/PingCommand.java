/*
 * Reports a player's latency as read from the server's internal player entity: the sender's own
 * with no argument, or a named online player's with one. It reaches the ping value by casting
 * Bukkit's Player to CraftBukkit's CraftPlayer and taking its handle, which ties the command to
 * the v1_7_R4 server classes it imports.
 */
package cc.solvomex.iutils.commands.base;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.IMessages;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.CommandWrapper;

import net.minecraft.server.v1_7_R4.EntityPlayer;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;
import org.bukkit.entity.Player;

@CommandInfo(
        names = {"ping", "ms"}
)
public class PingCommand extends CommandWrapper {

    private IUtils instance;

    public PingCommand(IUtils instance) {
        super(instance);

        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        String usage = CC.createUsage(label);

        // More than one argument is rejected first, so the branches below only see zero or one
        // argument; the console with none also gets the usage.
        if (args.length > 1) {
            sender.sendMessage(usage);
            return;
        }

        if (args.length == 0) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(usage);
                return;
            }

            Player player = (Player) sender;

            CraftPlayer craftPlayer = (CraftPlayer) player;
            EntityPlayer entityPlayer = craftPlayer.getHandle();

            // The ping field is read directly and put into %ping% as text, with no unit added by
            // this code.
            player.sendMessage(instance.getIMessages().get("Ping.Ping").replaceAll("%ping%", String.valueOf(entityPlayer.ping)));

            return;
        }

        Player target = Bukkit.getPlayer(args[0]);

        if (target == null) {
            sender.sendMessage(IMessages.NOT_ONLINE);
            return;
        }

        CraftPlayer craftPlayer = (CraftPlayer) target;

        EntityPlayer entityPlayer = craftPlayer.getHandle();

        // The other-player message fills both %ping% and %player%, the latter with the target's
        // coloured name.
        sender.sendMessage(instance.getIMessages().get("Ping.Ping-Other").replaceAll("%ping%", String.valueOf(entityPlayer.ping)).replaceAll("%player%", User.getByPlayer(target).getColoredName()));
    }
}
