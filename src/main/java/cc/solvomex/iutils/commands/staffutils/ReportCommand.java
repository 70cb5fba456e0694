/*
 * Lets a player report another player online on this server. After argument, cooldown, target and
 * self checks, the reporter gets a cooldown and a reply, and the report is both published with
 * server name, both UUIDs and reason and recorded in the report manager.
 */
package cc.solvomex.iutils.commands.staffutils;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.IConfig;
import cc.solvomex.iutils.utils.IMessages;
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
        names = "report",
        playerOnly = true
)
public class ReportCommand extends CommandWrapper {
    /**
     * UUIDs of players who reported within the last 2400 ticks; kept in memory by this instance
     * only.
     */
    private List<UUID> cooldown;
    private IUtils instance;

    public ReportCommand(IUtils instance) {
        super(instance);
        this.instance = instance;

        cooldown = new ArrayList<>();
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        String USAGE = CC.createUsage(label, "<player> <reason...>");

        Player player = (Player) sender;

        // A target and at least one reason word are required, so one argument is not enough.
        if (args.length <= 1) {
            player.sendMessage(USAGE);
            return;
        }

        if (cooldown.contains(player.getUniqueId())) {
            player.sendMessage(instance.getIMessages().get("Report.Cooldown"));
            return;
        }

        String targetName = args[0];
        // Bukkit.getPlayer can match a name by prefix, so the found player's name may differ from
        // what was typed.
        Player target = Bukkit.getPlayer(targetName);
        if (target == null) {
            player.sendMessage(IMessages.NOT_ONLINE);
            return;
        }

        // Self-reports are refused before the cooldown is set, so they do not start it.
        if (target == player) {
            player.sendMessage(instance.getIMessages().get("Report.Self"));
            return;
        }

        // Added before the report goes out; the delayed task removes it after 2400 ticks, two
        // minutes at 20 ticks per second.
        cooldown.add(player.getUniqueId());
        Bukkit.getScheduler().runTaskLater(instance, () -> cooldown.remove(player.getUniqueId()), 2400L);

        // The target occupies args[0], so the reason is joined from index 1.
        String reason = StringUtils.join(args, " ", 1, args.length);
        player.sendMessage(instance.getIMessages().get("Report.Player"));

        instance.getPublisher().write(Payload.REPORT,
                new JsonBuilder().add("server", IConfig.SERVER_NAME).add("uuid", player.getUniqueId())
                        .add("targetUUID", target.getUniqueId()).add("reason", reason).build()
        );

        // It is stored under the target's real name, not args[0] as typed, since removal in
        // ReportsCommand and on quit also goes by name.
        instance.getReportManager().addReport(target.getName(), target.getUniqueId(), player.getName(), player.getUniqueId(), IConfig.SERVER_NAME, reason);
    }
}
