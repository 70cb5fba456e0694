package cc.solvomex.iutils.listener;

import cc.solvomex.iutils.IUtils;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Holds back players who joined from a new address until they give their PIN with /login.
 */
public class LoginListener implements Listener {

    /**
     * Players who have not logged in yet. Filled from the executor, read by an async task and the
     * main thread, so the set is concurrent.
     */
    public static Set<UUID> loginPlayers = ConcurrentHashMap.newKeySet();

    private IUtils instance;

    public LoginListener(IUtils instance) {
        this.instance = instance;
    }

    /**
     * Looking around is allowed; a step into another block is undone.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerMove(PlayerMoveEvent event) {
        if (!loginPlayers.contains(event.getPlayer().getUniqueId())) return;

        if (changedBlock(event.getFrom(), event.getTo())) {
            event.setTo(event.getFrom());
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onAsyncPlayerChat(AsyncPlayerChatEvent event) {
        if (!loginPlayers.contains(event.getPlayer().getUniqueId())) return;

        event.setCancelled(true);
        event.getPlayer().sendMessage(instance.getIMessages().get("Login.Message"));
    }

    /**
     * Only /login passes, also with a fallback prefix such as /iutils:login.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event) {
        if (!loginPlayers.contains(event.getPlayer().getUniqueId())) return;

        String label = event.getMessage().trim().split(" ")[0].toLowerCase();
        if (label.equals("/login") || (label.startsWith("/") && label.endsWith(":login"))) return;

        event.setCancelled(true);
        event.getPlayer().sendMessage(instance.getIMessages().get("Login.Message"));
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerInteract(PlayerInteractEvent event) {
        if (loginPlayers.contains(event.getPlayer().getUniqueId())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerInteractEntity(PlayerInteractEntityEvent event) {
        if (loginPlayers.contains(event.getPlayer().getUniqueId())) {
            event.setCancelled(true);
        }
    }

    /**
     * Leaving clears the entry, so the next join starts fresh.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        loginPlayers.remove(event.getPlayer().getUniqueId());
    }

    private static boolean changedBlock(Location from, Location to) {
        if (to == null) return false;

        return from.getBlockX() != to.getBlockX()
                || from.getBlockY() != to.getBlockY()
                || from.getBlockZ() != to.getBlockZ();
    }
}
