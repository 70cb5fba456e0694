/*
 * Lists every server from IServer.getServers() as one line each, built from the configurable
 * "Server-Status.Info" message. Each placeholder is filled from that server's fields, with TPS
 * rounded to one decimal place. The command accepts no arguments.
 */
package cc.solvomex.iutils.commands;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.server.IServer;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.CommandWrapper;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

@CommandInfo(names = "statusall", permission = "iutils.command.statusall")
public class StatusAllCommand extends CommandWrapper {

    private IUtils instance;

    public StatusAllCommand(IUtils instance) {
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
        // One line per known server, built from the "Server-Status.Info" message with each
        // placeholder filled in. The name, status and motd are text, so their \ and $ are escaped
        // for replaceAll.
        for (IServer server : IServer.getServers()) {
            // The template is fetched again for every server, and each placeholder is replaced
            // through its own replaceAll.
            sender.sendMessage(
                    instance.getIMessages().get("Server-Status.Info")
                            .replaceAll("%server%", server.getName().replace("\\", "\\\\").replace("$", "\\$"))
                            .replaceAll("%online%", String.valueOf(server.getOnlinePlayers()))
                            .replaceAll("%maximum%", String.valueOf(server.getMaximumPlayers()))
                            .replaceAll("%status%", server.getStatus().replace("\\", "\\\\").replace("$", "\\$"))
                            .replaceAll("%tps%", formatTps(server.getTps()))
                            .replaceAll("%motd%", server.getMotd().replace("\\", "\\\\").replace("$", "\\$"))
            );
        }
    }

    /**
     * Rounds to one decimal and caps at 20.0: for 19.97, round(199.7)=200 gives 20.0; for 18.44,
     * round(184.4)=184 gives 18.4; a value of 23.4 is capped to 20.0.
     */
    private String formatTps(double tps) {
        return String.valueOf(Math.min(Math.round(tps * 10.0) / 10.0, 20.0));
    }
}
