/*
 * Cancels chat while the server manager reports chat as muted, unless the player has the mutechat
 * bypass permission. The blocked player is told how much mute time is left.
 */
package cc.solvomex.iutils.listener;

import cc.solvomex.iutils.IUtils;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class MuteChatListener implements Listener {

    private IUtils instance;

    public MuteChatListener(IUtils instance) {
        this.instance = instance;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onAsyncPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();

        // The bypass permission is checked per message, so granting it takes effect at once
        // without ending the mute.
        if (instance.getServerManager().isChatMuted() && !player.hasPermission("iutils.command.mutechat.bypass")) {
            event.setCancelled(true);
            player.sendMessage(instance.getIMessages().get("MuteChat.Muted").replaceAll("%remaining%", instance.getServerManager().getRemainingMutedChatTime()));
        }
    }
}
