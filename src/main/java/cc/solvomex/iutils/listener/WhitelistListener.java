/*
 * Kicks players at login according to the whitelist manager's mode. OFF lets everyone in. LOCAL
 * requires the UUID on the manager's list. GLOBAL requires the User's whitelisted flag or the
 * iutils.whitelist permission.
 */
package cc.solvomex.iutils.listener;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.utils.WhitelistType;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;

public class WhitelistListener implements Listener {

    private IUtils instance;

    public WhitelistListener(IUtils instance) {
        this.instance = instance;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerLogin(PlayerLoginEvent event) {
        Player player = event.getPlayer();
        // The User is fetched before the OFF check even though only the GLOBAL branch reads it.
        User user = User.getByPlayer(player);

        if (instance.getWhitelistManager().getType() == WhitelistType.OFF) {
            return;
        }

        if (instance.getWhitelistManager().getType() == WhitelistType.LOCAL) {
            // LOCAL has no permission bypass, unlike GLOBAL.
            if (!instance.getWhitelistManager().isWhitelisted(player.getUniqueId())) {
                event.setKickMessage(instance.getIMessages().get("Whitelist.Kick"));
                // A kick sets both the message and the KICK_OTHER result. A type other than the
                // three checked here leaves the login untouched.
                event.setResult(PlayerLoginEvent.Result.KICK_OTHER);
            }
        } else if (instance.getWhitelistManager().getType() == WhitelistType.GLOBAL) {
            if (!user.isWhitelisted() && !player.hasPermission("iutils.whitelist")) {
                event.setKickMessage(instance.getIMessages().get("Whitelist.Kick"));
                event.setResult(PlayerLoginEvent.Result.KICK_OTHER);
            }
        }
    }
}
