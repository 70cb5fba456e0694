/*
 * Redirects chat from players in admin-chat or staff-chat mode. The public message is cancelled
 * and sent through the publisher as an ADMIN_CHAT or STAFF_CHAT payload with this server's name,
 * the sender's UUID and the text.
 */
package cc.solvomex.iutils.listener;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.utils.IConfig;
import cc.solvomex.iutils.utils.JsonBuilder;
import cc.solvomex.iutils.utils.Payload;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class StaffChatListener implements Listener {

    private IUtils instance;

    public StaffChatListener(IUtils instance) {
        this.instance = instance;
    }

    /**
     * HIGH runs before the HIGHEST listeners, so slow chat sees these messages as already
     * cancelled and skips them.
     */
    @EventHandler (priority = EventPriority.HIGH)
    public void onAsyncPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        User user = User.getByPlayer(player);

        // Admin chat is checked first, so a player with both modes and both permissions only
        // reaches admin chat. The mode flag alone is not enough: without the permission the
        // message stays public.
        if (user.isAdminChatEnabled() && player.hasPermission("iutils.command.adminchat")) {
            event.setCancelled(true);
            // This is only a notice. The message is still published while the sender's own
            // notifications are disabled.
            if (user.isNotificationsDisabled()) player.sendMessage(instance.getIMessages().get("StaffChat.Notifications-Disabled"));

            instance.getPublisher().write(Payload.ADMIN_CHAT, new JsonBuilder().add("server", IConfig.SERVER_NAME).add("uuid", player.getUniqueId()).add("message", event.getMessage()).build());
        } else if (user.isStaffChatEnabled() && player.hasPermission("iutils.command.staffchat")) {
            event.setCancelled(true);
            if (user.isNotificationsDisabled()) player.sendMessage(instance.getIMessages().get("StaffChat.Notifications-Disabled"));

            instance.getPublisher().write(Payload.STAFF_CHAT, new JsonBuilder().add("server", IConfig.SERVER_NAME).add("uuid", player.getUniqueId()).add("message", event.getMessage()).build());
        }
    }
}
