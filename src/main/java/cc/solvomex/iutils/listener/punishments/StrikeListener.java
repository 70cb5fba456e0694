/*
 * On each join, sends the player the strike message for each strike not yet marked as messaged,
 * filled with its reason and executor. Each strike is then marked, so a later join skips it while
 * the flag holds.
 */
package cc.solvomex.iutils.listener.punishments;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.user.punishments.Strike;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class StrikeListener implements Listener {

    private IUtils instance;

    public StrikeListener(IUtils instance) {
        this.instance = instance;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        User user = User.getByPlayer(player);
        for(Strike strike : user.getStrikes()) {
            if(!strike.isMessaged()) {
                player.sendMessage(instance.getIMessages().get("Strike.Strike")
                        .replaceAll("%reason%", strike.getReason())
                        .replaceAll("%executor%", strike.getExecutor()));
                // The flag is set only after the message is sent, so a strike is marked only once
                // its text has gone out.
                strike.setMessaged(true);
            }
        }
    }
}
