/*
 * Periodically drops cached User entries whose UUID no longer belongs to an online player, and
 * cancels itself once the plugin instance is gone.
 */
package cc.solvomex.iutils.tasks;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;

import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class ClearCacheTask extends BukkitRunnable {

    public void run() {
        if(IUtils.getInstance() == null) {
            cancel();
            return;
        }

        for(Map.Entry<UUID, User> uuidUserEntry : User.getUsers().entrySet()) {
            UUID uuid = uuidUserEntry.getKey();

            Player player = Bukkit.getPlayer(uuid);

            // Bukkit.getPlayer returns null for offline players, so either check removes the
            // cached user.
            if(player == null || !player.isOnline())
                User.getUsers().remove(uuid);
        }
    }
}
