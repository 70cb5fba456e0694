/*
 * Publishes this server's current status JSON as a SERVER_UPDATE payload through the plugin's
 * publisher, cancelling itself when the plugin instance is null.
 */
package cc.solvomex.iutils.tasks;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.utils.Payload;

import org.bukkit.scheduler.BukkitRunnable;

public class ServerUpdateTask extends BukkitRunnable {

    public void run() {
        if(IUtils.getInstance() == null) {
            cancel();
            return;
        }

        IUtils instance = IUtils.getInstance();

        instance.getPublisher().write(Payload.SERVER_UPDATE, instance.getIServer().getRedisInformation());
    }
}
