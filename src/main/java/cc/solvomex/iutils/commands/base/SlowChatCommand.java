/*
 * Toggles a chat slowdown on the server and announces each change. If the server manager reports
 * chat as already slowed, a call with zero to two arguments lifts the slowdown. Otherwise it
 * applies a slowdown using either the defaults of 300 seconds duration and 5 seconds delay, or
 * values parsed from the arguments. Each successful change messages the sender and broadcasts a
 * translated message to all players. It also writes a SLOWCHAT payload through the publisher with
 * the type, server name and executor, plus duration and delay for a slowdown.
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

@CommandInfo(names = "slowchat", permission = "iutils.command.slowchat")
public class SlowChatCommand extends CommandWrapper {

    /**
     * Plugin instance that gives access to the server manager, the message store and the
     * publisher; the constructor also hands it to the CommandWrapper base.
     */
    private IUtils instance;

    public SlowChatCommand(IUtils instance) {
        super(instance);
        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        // Built once, up front, so every invalid-input branch and the fallthrough for three or
        // more arguments send the same text.
        String usage = CC.createUsage(label, "[time] [delay]");

        // With no arguments the command is a pure toggle between the unslowed state and the
        // default slowdown.
        if (args.length == 0) {
            if (instance.getServerManager().isChatSlowed()) {
                instance.getServerManager().unslowChat();
                sender.sendMessage(instance.getIMessages().get("SlowChat.Unslow"));
                Bukkit.broadcastMessage(CC.translate(instance.getIMessages().get("SlowChat.Unslow-Broadcast")));

                // Replaces every occurrence of the substring CONSOLE in the sender's name with the
                // configured console name, so console runs are reported under that name. Names
                // without that text pass through unchanged. Because replaceAll is used, the
                // configured name is read as a regex replacement string.
                String executor = sender.getName().replaceAll("CONSOLE", instance.getIMessages().get("Executor-Names.Console"));

                instance.getPublisher().write(Payload.SLOWCHAT, new JsonBuilder()
                        .add("type", "unslow")
                        .add("server", IConfig.SERVER_NAME)
                        .add("executor", executor)
                        .build());
                return;
            }

            // Default slowdown: a duration of 300 and a delay of 5, the same raw numbers the
            // payload below carries.
            instance.getServerManager().slowchat(300, 5);

            // The one-argument formatTime receives 300000 and 5000, which are the defaults
            // multiplied by 1000. The parsed branches below format in TimeUnit.SECONDS instead.
            sender.sendMessage(instance.getIMessages().get("SlowChat.Slow")
                    .replaceAll("%duration%", TimeUtils.formatTime(300000))
                    .replaceAll("%delay%", TimeUtils.formatTime(5000)));

            Bukkit.broadcastMessage(CC.translate(instance.getIMessages().get("SlowChat.Slow-Broadcast")
                    .replaceAll("%duration%", TimeUtils.formatTime(300000))
                    .replaceAll("%delay%", TimeUtils.formatTime(5000))));

            String executor = sender.getName().replaceAll("CONSOLE", instance.getIMessages().get("Executor-Names.Console"));

            instance.getPublisher().write(Payload.SLOWCHAT, new JsonBuilder()
                    .add("type", "slow")
                    .add("server", IConfig.SERVER_NAME)
                    .add("executor", executor)
                    .add("duration", 300)
                    .add("delay", 5)
                    .build());
            return;
        }

        // The argument is read only when chat is not already slowed. If it is slowed, the given
        // duration is ignored and chat is unslowed exactly as with no arguments.
        if (args.length == 1) {
            if (instance.getServerManager().isChatSlowed()) {
                instance.getServerManager().unslowChat();
                sender.sendMessage(instance.getIMessages().get("SlowChat.Unslow"));
                Bukkit.broadcastMessage(CC.translate(instance.getIMessages().get("SlowChat.Unslow-Broadcast")));

                String executor = sender.getName().replaceAll("CONSOLE", instance.getIMessages().get("Executor-Names.Console"));

                instance.getPublisher().write(Payload.SLOWCHAT, new JsonBuilder()
                        .add("type", "unslow")
                        .add("server", IConfig.SERVER_NAME)
                        .add("executor", executor)
                        .build());
                return;
            }

            // A result of -1 is treated as unparseable and returns the usage text before any state
            // changes.
            long seconds = TimeUtils.parseTime(args[0]);

            if (seconds == -1) {
                sender.sendMessage(usage);
                return;
            }

            // Only the duration comes from input here; the delay stays at the default 5, which is
            // why the delay text still uses formatTime(5000).
            instance.getServerManager().slowchat(seconds, 5);

            // The parsed duration is formatted with TimeUnit.SECONDS, so parseTime's result is
            // treated as a count of seconds.
            sender.sendMessage(instance.getIMessages().get("SlowChat.Slow")
                    .replaceAll("%duration%", TimeUtils.formatTime(seconds, TimeUnit.SECONDS))
                    .replaceAll("%delay%", TimeUtils.formatTime(5000)));

            Bukkit.broadcastMessage(CC.translate(instance.getIMessages().get("SlowChat.Slow-Broadcast")
                    .replaceAll("%duration%", TimeUtils.formatTime(seconds, TimeUnit.SECONDS))
                    .replaceAll("%delay%", TimeUtils.formatTime(5000))));

            String executor = sender.getName().replaceAll("CONSOLE", instance.getIMessages().get("Executor-Names.Console"));

            instance.getPublisher().write(Payload.SLOWCHAT, new JsonBuilder()
                    .add("type", "slow")
                    .add("server", IConfig.SERVER_NAME)
                    .add("executor", executor)
                    .add("duration", seconds)
                    .add("delay", 5)
                    .build());
            return;
        }

        // As in the one-argument case, an existing slowdown is lifted without looking at either
        // argument.
        if (args.length == 2) {
            if (instance.getServerManager().isChatSlowed()) {
                instance.getServerManager().unslowChat();
                sender.sendMessage(instance.getIMessages().get("SlowChat.Unslow"));
                Bukkit.broadcastMessage(CC.translate(instance.getIMessages().get("SlowChat.Unslow-Broadcast")));

                String executor = sender.getName().replaceAll("CONSOLE", instance.getIMessages().get("Executor-Names.Console"));

                instance.getPublisher().write(Payload.SLOWCHAT, new JsonBuilder()
                        .add("type", "unslow")
                        .add("server", IConfig.SERVER_NAME)
                        .add("executor", executor)
                        .build());
                return;
            }

            long seconds = TimeUtils.parseTime(args[0]);

            if (seconds == -1) {
                sender.sendMessage(usage);
                return;
            }

            // Both values are parsed and checked before anything is applied, so a bad delay after
            // a good duration leaves chat untouched.
            long delay = TimeUtils.parseTime(args[1]);

            if (delay == -1) {
                sender.sendMessage(usage);
                return;
            }

            instance.getServerManager().slowchat(seconds, delay);

            sender.sendMessage(instance.getIMessages().get("SlowChat.Slow")
                    .replaceAll("%duration%", TimeUtils.formatTime(seconds, TimeUnit.SECONDS))
                    .replaceAll("%delay%", TimeUtils.formatTime(delay, TimeUnit.SECONDS)));

            Bukkit.broadcastMessage(CC.translate(instance.getIMessages().get("SlowChat.Slow-Broadcast")
                    .replaceAll("%duration%", TimeUtils.formatTime(seconds, TimeUnit.SECONDS))
                    .replaceAll("%delay%", TimeUtils.formatTime(delay, TimeUnit.SECONDS))));

            String executor = sender.getName().replaceAll("CONSOLE", instance.getIMessages().get("Executor-Names.Console"));

            instance.getPublisher().write(Payload.SLOWCHAT, new JsonBuilder()
                    .add("type", "slow")
                    .add("server", IConfig.SERVER_NAME)
                    .add("executor", executor)
                    .add("duration", seconds)
                    .add("delay", delay)
                    .build());
            return;
        }

        // Reached only with three or more arguments; nothing changes and no payload is written.
        sender.sendMessage(usage);
    }

}
