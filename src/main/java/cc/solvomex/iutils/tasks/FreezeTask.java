/*
 * Repeats the configured freeze message lines to one player on each run while that player stays
 * online and frozen, then cancels itself once any of those conditions fails.
 */
package cc.solvomex.iutils.tasks;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.utils.CC;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class FreezeTask extends BukkitRunnable {

    private UUID uuid;
    private User user;

    public FreezeTask(UUID uuid) {
        this.uuid = uuid;
        // The User is resolved once, here, and that same object's frozen flag is checked on every
        // run.
        this.user = User.getByUUID(uuid);
    }

    public void run() {
        if(IUtils.getInstance() == null) {
            cancel();
            return;
        }

        IUtils instance = IUtils.getInstance();

        Player player = Bukkit.getPlayer(uuid);

        // Returning keeps the repeating task alive; falling through to cancel stops it.
        if(player != null && player.isOnline() && user.isFrozen()) {
            for(String message : instance.getIMessages().getMessages().getStringList("Freeze.Message"))
                player.sendMessage(CC.translate(message));

            return;
        }

        cancel();
    }
}
