/*
 * Handles freezing, either for a single online player or, with the argument all, for the whole
 * server. The all form toggles the server manager's frozen flag, messages the sender, broadcasts,
 * and publishes a FREEZE_ALL payload tagged freeze or unfreeze. The player form moves the target's
 * freeze type to its next state and publishes a FREEZE payload with type, server, executor and
 * target UUID. A fresh freeze also starts a repeating FreezeTask for the target and opens the
 * FreezeMenu on them.
 */
package cc.solvomex.iutils.commands.base;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.menu.FreezeMenu;
import cc.solvomex.iutils.tasks.FreezeTask;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.FreezeType;
import cc.solvomex.iutils.utils.IConfig;
import cc.solvomex.iutils.utils.IMessages;
import cc.solvomex.iutils.utils.JsonBuilder;
import cc.solvomex.iutils.utils.Payload;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.CommandWrapper;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@CommandInfo(
        names = {"freeze", "screenshare", "ss"},
        permission = "iutils.command.freeze"
)
public class FreezeCommand extends CommandWrapper {

    private IUtils instance;

    public FreezeCommand(IUtils instance) {
        super(instance);

        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        String usage = CC.createUsage(label, "<player/all>");

        if (args.length != 1) {
            sender.sendMessage(usage);
            return;
        }

        // Matched case-insensitively, so a player literally named all is never looked up by this
        // command; the all form is handled first.
        if (args[0].equalsIgnoreCase("all")) {
            if (!sender.hasPermission("iutils.command.freeze.all")) {
                sender.sendMessage(IMessages.NO_PERMISSIONS);
                return;
            }

            // The current server flag picks the branch, so repeating the command alternates
            // unfreeze and freeze; both branches publish FREEZE_ALL and differ only in the type
            // field and messages.
            if (instance.getServerManager().isServerFrozen()) {
                instance.getServerManager().setServerFrozen(false);

                sender.sendMessage(instance.getIMessages().get("Freeze-All.Unfreeze"));
                Bukkit.broadcastMessage(instance.getIMessages().get("Freeze-All.Unfreeze-Broadcast"));

                // Same CONSOLE substitution as elsewhere: the console sender's name is replaced by
                // the configured console label before it goes into the payload.
                String executor = sender.getName().replaceAll("CONSOLE", instance.getIMessages().get("Executor-Names.Console"));

                instance.getPublisher().write(Payload.FREEZE_ALL,
                        new JsonBuilder()
                                .add("type", "unfreeze")
                                .add("server", IConfig.SERVER_NAME)
                                .add("executor", executor)
                                .build()
                );
            } else {
                instance.getServerManager().setServerFrozen(true);

                sender.sendMessage(instance.getIMessages().get("Freeze-All.Freeze"));
                Bukkit.broadcastMessage(instance.getIMessages().get("Freeze-All.Freeze-Broadcast"));

                String executor = sender.getName().replaceAll("CONSOLE", instance.getIMessages().get("Executor-Names.Console"));

                instance.getPublisher().write(Payload.FREEZE_ALL,
                        new JsonBuilder()
                                .add("type", "freeze")
                                .add("server", IConfig.SERVER_NAME)
                                .add("executor", executor)
                                .build()
                );
            }

            return;
        }

        Player target = Bukkit.getPlayer(args[0]);

        if (target == null) {
            sender.sendMessage(IMessages.NOT_ONLINE);
            return;
        }

        User targetUser = User.getByPlayer(target);

        // Only player senders are checked with canInteractWith; the console skips this check and
        // can act on any online target.
        if (sender instanceof Player) {
            User user = User.getByPlayer((Player) sender);

            if (!user.canInteractWith(targetUser)) {
                sender.sendMessage(instance.getIMessages().get("Freeze.Staff"));
                return;
            }
        }

        // Three outcomes follow: a frozen target that is LOCKED or ADMITTED becomes UNLOCKED, any
        // other frozen target has its freeze type cleared to null, and a target that is not frozen
        // becomes LOCKED. The published type is unlock, unfreeze or freeze to match.
        if (targetUser.isFrozen()) {
            FreezeType freezeType = targetUser.getFreezeType();

            if (freezeType == FreezeType.LOCKED || freezeType == FreezeType.ADMITTED) {
                targetUser.setFreezeType(FreezeType.UNLOCKED);

                sender.sendMessage(instance.getIMessages().get("Freeze.Unlock").replaceAll("%player%", targetUser.getColoredName()));

                String executor = sender.getName().replaceAll("CONSOLE", instance.getIMessages().get("Executor-Names.Console"));

                instance.getPublisher().write(Payload.FREEZE,
                        new JsonBuilder()
                                .add("type", "unlock")
                                .add("server", IConfig.SERVER_NAME)
                                .add("executor", executor)
                                .add("target", target.getUniqueId())
                                .build()
                );

                // Closes the target's open inventory view on unlock; the plain unfreeze branch
                // below does not close it.
                target.closeInventory();
                target.sendMessage(instance.getIMessages().get("Freeze.Unlock-Target"));
            } else {
                // Reached by a frozen target in any state other than LOCKED or ADMITTED, for
                // example one already moved to UNLOCKED by an earlier use of this command.
                targetUser.setFreezeType(null);

                sender.sendMessage(instance.getIMessages().get("Freeze.Unfreeze").replaceAll("%player%", targetUser.getColoredName()));

                String executor = sender.getName().replaceAll("CONSOLE", instance.getIMessages().get("Executor-Names.Console"));

                instance.getPublisher().write(Payload.FREEZE,
                        new JsonBuilder()
                                .add("type", "unfreeze")
                                .add("server", IConfig.SERVER_NAME)
                                .add("executor", executor)
                                .add("target", target.getUniqueId())
                                .build()
                );

                target.sendMessage(instance.getIMessages().get("Freeze.Unfreeze-Target"));
            }
        } else {
            // A fresh freeze always starts at LOCKED, so a later use while the target still counts
            // as frozen moves it to UNLOCKED.
            targetUser.setFreezeType(FreezeType.LOCKED);

            sender.sendMessage(instance.getIMessages().get("Freeze.Freeze").replaceAll("%player%", targetUser.getColoredName()));

            String executor = sender.getName().replaceAll("CONSOLE", instance.getIMessages().get("Executor-Names.Console"));

            instance.getPublisher().write(Payload.FREEZE,
                    new JsonBuilder()
                            .add("type", "freeze")
                            .add("server", IConfig.SERVER_NAME)
                            .add("executor", executor)
                            .add("target", target.getUniqueId())
                            .build()
            );

            target.sendMessage(instance.getIMessages().get("Freeze.Freeze-Target"));

            // Starts a FreezeTask for the target's UUID off the main thread with no initial delay
            // and a period of 20 ticks, about once a second at the normal 20 ticks per second;
            // every fresh freeze schedules a new task.
            new FreezeTask(target.getUniqueId()).runTaskTimerAsynchronously(instance, 0L, 20L);
            new FreezeMenu(instance).openMenu(target);
        }
    }
}
