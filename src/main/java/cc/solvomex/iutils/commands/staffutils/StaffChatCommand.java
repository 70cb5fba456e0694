/*
 * Handles staff chat for players. With no arguments it switches the user's staff-chat flag and
 * saves it; otherwise the arguments are joined into one message and published with this server's
 * name and the sender's UUID. Delivery to others goes only through the publisher.
 */
package cc.solvomex.iutils.commands.staffutils;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.utils.IConfig;
import cc.solvomex.iutils.utils.JsonBuilder;
import cc.solvomex.iutils.utils.Payload;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.CommandWrapper;

import org.apache.commons.lang.StringUtils;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@CommandInfo(
        names = {
                "staffchat",
                "sc"
        },
        playerOnly = true,
        permission = "iutils.command.staffchat"
)
public class StaffChatCommand extends CommandWrapper {
    private IUtils instance;

    public StaffChatCommand(IUtils instance) {
        super(instance);

        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        Player player = (Player) sender;
        User user = User.getByPlayer(player);

        // An empty argument list is treated as a toggle, and each change is saved straight away.
        if (args.length == 0) {
            if (user.isStaffChatEnabled()) {
                user.setStaffChatEnabled(false);
                user.save();

                player.sendMessage(instance.getIMessages().get("StaffChat.Disabled"));
            } else {
                user.setStaffChatEnabled(true);
                user.save();

                player.sendMessage(instance.getIMessages().get("StaffChat.Enabled"));
            }
            return;
        }

        // Just a notice to the sender; the message is published whatever the setting.
        if (user.isNotificationsDisabled()) {
            player.sendMessage(instance.getIMessages().get("StaffChat.Notifications-Disabled"));
        }

        // Every argument is part of the message, so the join starts at index 0.
        String message = StringUtils.join(args, " ", 0, args.length);
        // The sender travels as a UUID, with the server name telling receivers where the message
        // came from.
        instance.getPublisher().write(Payload.STAFF_CHAT, new JsonBuilder().add("server", IConfig.SERVER_NAME)
                .add("uuid", player.getUniqueId())
                .add("message", message).build());
    }
}
