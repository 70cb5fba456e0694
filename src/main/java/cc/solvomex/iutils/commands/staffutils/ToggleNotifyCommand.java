/*
 * Lets a player switch their own staff notifications on or off. The command takes no arguments,
 * inverts the User's notifications-disabled flag, persists it with save, and replies with the
 * configured Enabled or Disabled message for the new state.
 */
package cc.solvomex.iutils.commands.staffutils;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.CommandWrapper;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Every alias below runs the same toggle. The playerOnly flag declares a player-only command,
 * which the unchecked Player cast in execute assumes.
 */
@CommandInfo(names = {
        "togglenotify",
        "togglenotifications",
        "tnotify",
        "notify",
        "tnotifications",
        "notifications",
        "togglestaffmessages",
        "tstaffmessages",
        "tsm",
        "shutthefuckup",
        "stfu"
}, permission = "iutils.command.togglenotify",
        playerOnly = true
)
public class ToggleNotifyCommand extends CommandWrapper {

    private IUtils instance;

    public ToggleNotifyCommand(IUtils instance) {
        super(instance);

        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        final String USAGE = CC.createUsage(label);

        Player player = (Player) sender;
        User user = User.getByPlayer(player);

        // Any argument, for example "/tsm on", only shows the usage built from the alias typed.
        // The setting stays unchanged.
        if (args.length != 0) {
            player.sendMessage(USAGE);
            return;
        }

        // Each branch saves right after setting the flag, so the stored state matches the reply
        // the player gets.
        if (user.isNotificationsDisabled()) {
            user.setNotificationsDisabled(false);
            user.save();
            player.sendMessage(instance.getIMessages().get("Notifications.Enabled"));
        } else {
            user.setNotificationsDisabled(true);
            user.save();
            player.sendMessage(instance.getIMessages().get("Notifications.Disabled"));
        }
    }
}
