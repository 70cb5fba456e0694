/*
 * Lets a player send a help request to staff. The words are joined into one message and published
 * with this server's name and the player's UUID, and the player is put on a two-minute cooldown.
 * Nothing besides the cooldown is kept locally.
 */
package cc.solvomex.iutils.commands.staffutils;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.IConfig;
import cc.solvomex.iutils.utils.JsonBuilder;
import cc.solvomex.iutils.utils.Payload;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.CommandWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@CommandInfo(
        names = {
                "request",
                "helpop"
        },
        playerOnly = true
)
public class RequestCommand extends CommandWrapper {
    // UUIDs of players who sent a request within the last 2400 ticks; held in memory by this
    // instance.
    private List<UUID> cooldown;
    private IUtils instance;

    public RequestCommand(IUtils instance) {
        super(instance);
        this.instance = instance;

        cooldown = new ArrayList<>();
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        String USAGE = CC.createUsage(label, "<message...>");
        Player player = (Player) sender;

        // Any single word is enough as a message, so only an empty argument list is rejected.
        if (args.length == 0) {
            player.sendMessage(USAGE);
            return;
        }

        // A player still on cooldown is turned away before anything is published.
        if (cooldown.contains(player.getUniqueId())) {
            player.sendMessage(instance.getIMessages().get("Request.Cooldown"));
            return;
        }
        // The cooldown is set before publishing; the scheduled task clears it after 2400 ticks,
        // two minutes at 20 ticks per second.
        cooldown.add(player.getUniqueId());
        Bukkit.getScheduler().runTaskLater(instance, () -> cooldown.remove(player.getUniqueId()), 2400L);

        // No target argument exists, so the whole argument list is the message.
        String message = StringUtils.join(args, " ", 0, args.length);
        player.sendMessage(instance.getIMessages().get("Request.Player"));

        // Only the sender's UUID is sent, not their name.
        instance.getPublisher().write(Payload.REQUEST,
                new JsonBuilder().add("server", IConfig.SERVER_NAME).add("uuid", player.getUniqueId())
                        .add("message", message).build()
        );
    }
}
