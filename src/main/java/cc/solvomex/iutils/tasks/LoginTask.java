/*
 * Sends the login message to one player on each run while they are online and their UUID is still
 * in LoginListener.loginPlayers. Once either condition fails, the task cancels itself.
 */
package cc.solvomex.iutils.tasks;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.listener.LoginListener;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class LoginTask extends BukkitRunnable {

    private UUID uuid;

    public LoginTask(UUID uuid) {
        this.uuid = uuid;
    }

    public void run() {
        if(IUtils.getInstance() == null) {
            cancel();
            return;
        }

        IUtils instance = IUtils.getInstance();

        Player player = Bukkit.getPlayer(uuid);

        // Removal from loginPlayers elsewhere is what ends the reminders for a player who stays
        // online.
        if(player != null && player.isOnline() && LoginListener.loginPlayers.contains(player.getUniqueId())) {
            player.sendMessage(instance.getIMessages().get("Login.Message"));
            return;
        }

        cancel();
    }
}
