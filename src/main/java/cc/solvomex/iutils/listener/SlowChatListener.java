/*
 * Enforces the slow-chat delay. While the server manager reports chat as slowed, each player
 * without the bypass permission gets a next-allowed time in memory. A message sent earlier than
 * that time is cancelled with a notice of the remaining slow-chat period and the player's own
 * wait.
 */
package cc.solvomex.iutils.listener;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.utils.TimeUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class SlowChatListener implements Listener {

    private IUtils instance;
    /**
     * Maps each player to the earliest time in millis at which they may chat again. Chat events
     * run on the players' own async threads, so the map is a concurrent one.
     */
    private Map<Player, Long> nextChatTimes;

    public SlowChatListener(IUtils instance) {
        this.instance = instance;

        this.nextChatTimes = new ConcurrentHashMap<>();
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onAsyncPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();

        if (instance.getServerManager().isChatSlowed() && !player.hasPermission("iutils.command.slowchat.bypass")) {
            // A message already cancelled by an earlier handler, such as staff chat at HIGH,
            // neither starts a delay nor gets a notice.
            if (event.isCancelled()) {
                return;
            }

            long current = System.currentTimeMillis();

            if (nextChatTimes.containsKey(player)) {
                long nextChatTime = nextChatTimes.get(player);

                // Example: with a 5000 ms delay and the last accepted message at t=1000, the next
                // time is 6000. A message at 4000 is cancelled and told 2000 ms remain. One at
                // 6000 passes.
                if (current < nextChatTime) {
                    event.setCancelled(true);
                    player.sendMessage(instance.getIMessages().get("SlowChat.Slowed")
                            .replaceAll("%remaining%", instance.getServerManager().getRemainingSlowChatTime())
                            .replaceAll("%remainingdelay%", TimeUtils.formatTime(nextChatTime - current)));
                    return;
                } else {
                    // The timer restarts only when a message passes. A blocked attempt does not
                    // push the next allowed time further out.
                    nextChatTimes.put(player, current + instance.getServerManager().getSlowChatDelay());
                }

            } else {
                // A player's first message under slow chat always passes and starts their delay.
                nextChatTimes.put(player, current + instance.getServerManager().getSlowChatDelay());
            }
        }
    }
}
