/*
 * Clears chat for every online player who lacks the bypass permission, confirms to the sender,
 * then publishes a CLEARCHAT payload carrying this server's name and the executor's display name.
 * Any argument makes it print the usage instead.
 */
package cc.solvomex.iutils.commands.base;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.IConfig;
import cc.solvomex.iutils.utils.JsonBuilder;
import cc.solvomex.iutils.utils.Payload;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.CommandWrapper;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@CommandInfo(
        names = {"clearchat", "cc"},
        permission = "iutils.command.clearchat"
)
public class ClearChatCommand extends CommandWrapper {

    private IUtils instance;

    public ClearChatCommand(IUtils instance) {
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

        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.hasPermission("iutils.command.clearchat.bypass")) continue;

            // Sends a 101-element array whose entries are all null as one batch of messages;
            // holders of iutils.command.clearchat.bypass never reach this line because of the
            // continue above.
            player.sendMessage(new String[101]);
        }

        // Every occurrence of CONSOLE in the sender's name is replaced by the configured console
        // label; replaceAll treats that configured text as a regex replacement, so a $ or \ in it
        // has special meaning.
        String executor = sender.getName().replaceAll("CONSOLE", instance.getIMessages().get("Executor-Names.Console"));

        sender.sendMessage(instance.getIMessages().get("ClearChat.Cleared"));
        this.instance.getPublisher().write(Payload.CLEARCHAT,
                new JsonBuilder()
                        .add("server", IConfig.SERVER_NAME)
                        .add("executor", executor)
                        .build()
        );
    }
}
