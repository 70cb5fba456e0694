/*
 * Prints a status block for the local server taken from instance.getIServer(), framed by chat
 * bars. It shows name, status, motd, online and maximum players and rounded TPS. Then it shows
 * whether chat is muted and whether it is slowed. The remaining time, and for slow mode the delay,
 * are shown only while that state is active. No arguments are accepted.
 */
package cc.solvomex.iutils.commands;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.server.IServer;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.IConfig;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.CommandWrapper;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

@CommandInfo(names = "status", permission = "iutils.command.status")
public class StatusCommand extends CommandWrapper {

    private IUtils instance;

    public StatusCommand(IUtils instance) {
        super(instance);
        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        String usage = CC.createUsage(label);
        if (args.length != 0) {
            sender.sendMessage(usage);
            return;
        }
        IServer server = instance.getIServer();
        sender.sendMessage(CC.SMALL_CHAT_BAR);
        sender.sendMessage(IConfig.ACCENT_COLOR + CC.BOLD + "Status " + server.getName());
        // Each line has the layout label, arrow, value, using the configured main and second
        // colors.
        sender.sendMessage(IConfig.MAIN_COLOR + " Status " + IConfig.ARROW + IConfig.SECOND_COLOR + " " + server.getStatus());
        sender.sendMessage(IConfig.MAIN_COLOR + " Motd " + IConfig.ARROW + IConfig.SECOND_COLOR + " " + server.getMotd());
        sender.sendMessage(IConfig.MAIN_COLOR + " Online Players " + IConfig.ARROW + IConfig.SECOND_COLOR + " " + server.getOnlinePlayers());
        sender.sendMessage(IConfig.MAIN_COLOR + " Maximum Players " + IConfig.ARROW + IConfig.SECOND_COLOR + " " + server.getMaximumPlayers());
        sender.sendMessage(IConfig.MAIN_COLOR + " TPS " + IConfig.ARROW + IConfig.SECOND_COLOR + " " + formatTps(server.getTps()));
        // A muted chat shows "true" in green plus the remaining time; an unmuted chat shows
        // "false" in red with no extra line.
        if (!server.isChatMuted()) {
            sender.sendMessage(IConfig.MAIN_COLOR + " Chat Muted " + IConfig.ARROW + CC.RED + " false");
        } else {
            sender.sendMessage(IConfig.MAIN_COLOR + " Chat Muted " + IConfig.ARROW + CC.GREEN + " true");
            sender.sendMessage(IConfig.MAIN_COLOR + "  Remaining " + IConfig.ARROW + IConfig.SECOND_COLOR + " " + server.getChatMuteRemaining());
        }
        // Slow mode follows the same pattern but adds both the remaining time and the delay text
        // when active.
        if (!server.isChatSlowed()) {
            sender.sendMessage(IConfig.MAIN_COLOR + " Chat Slowed " + IConfig.ARROW + CC.RED + " false");
        } else {
            sender.sendMessage(IConfig.MAIN_COLOR + " Chat Slowed " + IConfig.ARROW + CC.GREEN + " true");
            sender.sendMessage(IConfig.MAIN_COLOR + "  Remaining " + IConfig.ARROW + IConfig.SECOND_COLOR + " " + server.getChatSlowRemaining());
            sender.sendMessage(IConfig.MAIN_COLOR + "  Delay " + IConfig.ARROW + IConfig.SECOND_COLOR + " " + server.getChatSlowDelayString());
        }
        sender.sendMessage(CC.SMALL_CHAT_BAR);
    }

    /**
     * Rounds to one decimal and caps at 20.0; for 17.25, round(172.5)=173 gives 17.3, and 20.4
     * becomes 20.0.
     */
    private String formatTps(double tps) {
        return String.valueOf(Math.min(Math.round(tps * 10.0) / 10.0, 20.0));
    }
}
