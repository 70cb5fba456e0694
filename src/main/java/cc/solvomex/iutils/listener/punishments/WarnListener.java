/*
 * On each join, sends the player the warn message for each warning not yet marked as messaged,
 * filled with its reason and executor. Each warning is then marked, so a later join skips it while
 * the flag holds.
 */
package cc.solvomex.iutils.listener.punishments;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.user.punishments.Warn;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class WarnListener implements Listener {

    private IUtils instance;

    public WarnListener(IUtils instance) {
        this.instance = instance;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        User user = User.getByPlayer(player);
        for(Warn warn : user.getWarns()) {
            if(!warn.isMessaged()) {
                player.sendMessage(instance.getIMessages().get("Warn.Warn")
                        .replaceAll("%reason%", warn.getReason())
                        .replaceAll("%executor%", warn.getExecutor()));
                // The flag is set only after the message is sent, so a warning is marked only once
                // its text has gone out.
                warn.setMessaged(true);
            }
        }
    }
}
