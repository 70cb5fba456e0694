/*
 * Handles the teleport command and picks its action from the argument count. One name moves the
 * sender to that player, and two names move the first player to the second. Three numbers move the
 * sender to coordinates in its own world, and four arguments move a named player to coordinates in
 * that player's world. The two-name and four-argument forms also need the teleporthere permission,
 * and each success replies with a message template filled with colored names or coordinates.
 */
package cc.solvomex.iutils.commands.base.teleport;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.IMessages;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.CommandWrapper;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@CommandInfo(
    names = {"teleport", "tp"},
    permission = "iutils.command.teleport",
    playerOnly = true
)
public class TeleportCommand extends CommandWrapper {
    private IUtils instance;

    public TeleportCommand(IUtils instance) {
        super(instance);
        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        String usage = CC.createUsage(label, "<player> [target]");
        // An empty argument list gets the usage text here, while five or more arguments match no
        // branch below and get no reply.
        if (args.length == 0) {
            sender.sendMessage(usage);
            return;
        }
        if (args.length == 1) {
            // The sender is cast only in the one- and three-argument forms, which act on the
            // sender itself; playerOnly in the annotation keeps this cast valid.
            Player player = (Player) sender;
            Player target = Bukkit.getPlayer(args[0]);
            if (target == null) {
                sender.sendMessage(IMessages.NOT_ONLINE);
                return;
            }
            User user = User.getByPlayer(target);

            player.teleport(target);
            sender.sendMessage(instance.getIMessages().get("Teleport.Player")
                    .replaceAll("%player%", user.getColoredName()));
        } else if (args.length == 2) {
            if (!sender.hasPermission("iutils.command.teleporthere")) {
                sender.sendMessage(IMessages.NO_PERMISSIONS);
                return;
            }
            // Both names must be online; if either is missing, a single not-online message is sent
            // without saying which one.
            Player player = Bukkit.getPlayer(args[0]);
            Player target = Bukkit.getPlayer(args[1]);

            if (player == null || target == null) {
                sender.sendMessage(IMessages.NOT_ONLINE);
                return;
            }
            User user = User.getByPlayer(player);
            User userTarget = User.getByPlayer(target);

            player.teleport(target);
            sender.sendMessage(instance.getIMessages().get("Teleport.Other")
                    .replaceAll("%player%", user.getColoredName())
                    .replaceAll("%target%", userTarget.getColoredName()));
        } else if (args.length == 3) {
            Player player = (Player) sender;
            // Double.valueOf also accepts forms such as "1e2" or text with surrounding whitespace;
            // "/tp 10 64 -5" gives x=10.0, y=64.0, z=-5.0.
            Double x, y, z;

            try {
                x = Double.valueOf(args[0]);
                y = Double.valueOf(args[1]);
                z = Double.valueOf(args[2]);
            } catch (NumberFormatException e) {
                sender.sendMessage(usage);
                return;
            }
            // NaN and Infinity parse too but name no place, so they get the usage text as well.
            if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
                sender.sendMessage(usage);
                return;
            }

            // Yaw and pitch are set to 0, so the player faces a fixed direction after the jump
            // instead of keeping their own.
            Location location = new Location(player.getWorld(), x, y, z, 0, 0);

            player.teleport(location);
            // String.valueOf prints the parsed double, so a typed coordinate of 10 appears as
            // "10.0" in the message.
            sender.sendMessage(instance.getIMessages().get("Teleport.Location")
                    .replaceAll("%x%", String.valueOf(x))
                    .replaceAll("%y%", String.valueOf(y))
                    .replaceAll("%z%", String.valueOf(z)));
        } else if (args.length == 4) {
            if (!sender.hasPermission("iutils.command.teleporthere")) {
                sender.sendMessage(IMessages.NO_PERMISSIONS);
                return;
            }

            // The player is checked before the numbers are parsed, so an offline name is reported
            // even if the coordinates are also invalid.
            Player player = Bukkit.getPlayer(args[0]);

            if (player == null) {
                sender.sendMessage(IMessages.NOT_ONLINE);
                return;
            }
            User user = User.getByPlayer(player);

            Double x, y, z;
            try {
                x = Double.valueOf(args[1]);
                y = Double.valueOf(args[2]);
                z = Double.valueOf(args[3]);
            } catch (NumberFormatException e) {
                sender.sendMessage(usage);
                return;
            }
            if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
                sender.sendMessage(usage);
                return;
            }

            // The coordinates are applied in the named player's world, not the sender's.
            Location location = new Location(player.getWorld(), x, y, z, 0, 0);

            player.teleport(location);
            sender.sendMessage(instance.getIMessages().get("Teleport.Location-Other")
                    .replaceAll("%player%", user.getColoredName())
                    .replaceAll("%x%", String.valueOf(x))
                    .replaceAll("%y%", String.valueOf(y))
                    .replaceAll("%z%", String.valueOf(z)));
        }
    }
}
