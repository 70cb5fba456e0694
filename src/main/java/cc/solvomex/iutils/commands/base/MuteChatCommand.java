/*
 * Mutes or unmutes chat through the server manager, then tells the sender, broadcasts to all
 * players, and publishes a MUTECHAT payload with type, server, executor and, for mutes, the
 * duration in seconds. With no argument it toggles, using a fixed 300-second mute. With one
 * argument an existing mute is lifted whatever the argument says; otherwise the argument is parsed
 * as a duration. Two or more arguments print the usage.
 */
package cc.solvomex.iutils.commands.base;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.IConfig;
import cc.solvomex.iutils.utils.JsonBuilder;
import cc.solvomex.iutils.utils.Payload;
import cc.solvomex.iutils.utils.TimeUtils;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.CommandWrapper;

import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

@CommandInfo(
        names = {"mutechat", "mc", "restrictchat", "rc", "silence"},
        permission = "iutils.command.mutechat"
)
public class MuteChatCommand extends CommandWrapper {

    private IUtils instance;

    public MuteChatCommand(IUtils instance) {
        super(instance);

        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        String usage = CC.createUsage(label, "[time]");

        if (args.length == 0) {
            if (instance.getServerManager().isChatMuted()) {
                instance.getServerManager().unmuteChat();

                sender.sendMessage(instance.getIMessages().get("MuteChat.Unmute"));
                Bukkit.broadcastMessage(CC.translate(instance.getIMessages().get("MuteChat.Unmute-Broadcast")));

                // Any occurrence of CONSOLE in the sender name is replaced by the configured
                // console label before it goes into the payload.
                String executor = sender.getName().replaceAll("CONSOLE", instance.getIMessages().get("Executor-Names.Console"));

                instance.getPublisher().write(Payload.MUTECHAT,
                        new JsonBuilder()
                                .add("type", "unmute")
                                .add("server", IConfig.SERVER_NAME)
                                .add("executor", executor)
                                .build()
                );
            } else {
                // Default mute of 300 seconds; the payload below carries the same 300 as its
                // duration field.
                instance.getServerManager().muteChat(300L);

                // Here formatTime gets 300 * 1000L = 300000 through its one-argument form, while
                // the timed branch below passes raw seconds with TimeUnit.SECONDS; both render the
                // text put in for %duration%.
                sender.sendMessage(instance.getIMessages().get("MuteChat.Mute").replaceAll("%duration%", TimeUtils.formatTime(300 * 1000L)));
                Bukkit.broadcastMessage(instance.getIMessages().get("MuteChat.Mute-Broadcast").replaceAll("%duration%", TimeUtils.formatTime(300 * 1000L)));

                String executor = sender.getName().replaceAll("CONSOLE", instance.getIMessages().get("Executor-Names.Console"));

                instance.getPublisher().write(Payload.MUTECHAT,
                        new JsonBuilder()
                                .add("type", "mute")
                                .add("server", IConfig.SERVER_NAME)
                                .add("executor", executor)
                                .add("duration", 300)
                                .build()
                );
            }
        } else if (args.length == 1) {
            // If chat is already muted the argument is not parsed at all; the command only unmutes
            // and returns, so setting a new duration takes a second call.
            if (instance.getServerManager().isChatMuted()) {
                instance.getServerManager().unmuteChat();

                sender.sendMessage(instance.getIMessages().get("MuteChat.Unmute"));
                Bukkit.broadcastMessage(CC.translate(instance.getIMessages().get("MuteChat.Unmute-Broadcast")));

                String executor = sender.getName().replaceAll("CONSOLE", instance.getIMessages().get("Executor-Names.Console"));

                instance.getPublisher().write(Payload.MUTECHAT,
                        new JsonBuilder()
                                .add("type", "unmute")
                                .add("server", IConfig.SERVER_NAME)
                                .add("executor", executor)
                                .build()
                );

                return;
            }

            // A result of -1 is treated as unreadable input: the usage is sent and chat stays
            // unmuted.
            long seconds = TimeUtils.parseTime(args[0]);

            if (seconds == -1L) {
                sender.sendMessage(usage);
                return;
            }

            // The parsed value is in seconds and goes unchanged to muteChat, to formatTime with
            // TimeUnit.SECONDS, and to the payload's duration field.
            instance.getServerManager().muteChat(seconds);

            sender.sendMessage(instance.getIMessages().get("MuteChat.Mute").replaceAll("%duration%", TimeUtils.formatTime(seconds, TimeUnit.SECONDS)));
            Bukkit.broadcastMessage(instance.getIMessages().get("MuteChat.Mute-Broadcast").replaceAll("%duration%", TimeUtils.formatTime(seconds, TimeUnit.SECONDS)));

            String executor = sender.getName().replaceAll("CONSOLE", instance.getIMessages().get("Executor-Names.Console"));

            instance.getPublisher().write(Payload.MUTECHAT,
                    new JsonBuilder()
                            .add("type", "mute")
                            .add("server", IConfig.SERVER_NAME)
                            .add("executor", executor)
                            .add("duration", seconds)
                            .build()
            );
        } else {
            sender.sendMessage(usage);
        }
    }
}
