/*
 * Prevents movement for frozen users and, while the server freeze is on, for players without
 * iutils.staff. It does this by setting the move destination back to the origin whenever the
 * player would enter a new block. When a frozen user quits, a FREEZE payload of type logout goes
 * to the publisher with this server's name and the player's name.
 */
package cc.solvomex.iutils.listener;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.utils.IConfig;
import cc.solvomex.iutils.utils.JsonBuilder;
import cc.solvomex.iutils.utils.Payload;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Keeps frozen players in place, and every player without iutils.staff while the server is
 * frozen. Staff hear about a frozen player who logs out.
 */
public class FreezeListener implements Listener {

    private IUtils instance;

    public FreezeListener(IUtils instance) {
        this.instance = instance;
    }

    /**
     * Looking around is allowed; a step into another block is undone.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerMove(PlayerMoveEvent event) {
        // Moves that only turn the head, or that have no destination, return here before any
        // permission or user lookup.
        if (!changedBlock(event.getFrom(), event.getTo())) return;

        Player player = event.getPlayer();
        // Despite the name, this is true only when the server freeze is on and the player lacks
        // iutils.staff, so staff pass a server freeze.
        boolean serverFrozen = instance.getServerManager().isServerFrozen() && !player.hasPermission("iutils.staff");

        if (serverFrozen || User.getByPlayer(player).isFrozen()) {
            // At LOWEST priority, later handlers already see the reset destination.
            event.setTo(event.getFrom());
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        User user = User.getByPlayer(player);

        // Players who are not frozen leave without any message.
        if (!user.isFrozen()) return;

        instance.getPublisher().write(Payload.FREEZE, new JsonBuilder()
                .add("type", "logout")
                .add("server", IConfig.SERVER_NAME)
                .add("executor", player.getName())
                .build());
    }

    private static boolean changedBlock(Location from, Location to) {
        // A null destination counts as no block change. Otherwise only whole-block coordinates are
        // compared, so moving within one block returns false.
        if (to == null) return false;

        return from.getBlockX() != to.getBlockX()
                || from.getBlockY() != to.getBlockY()
                || from.getBlockZ() != to.getBlockZ();
    }
}
