package cc.solvomex.iutils.listener.punishments;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.user.punishments.Blacklist;
import cc.solvomex.iutils.utils.IConfig;

import java.util.UUID;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

/**
 * Keeps blacklisted players out at login and blacklists accounts whose alts are blacklisted.
 */
public class BlacklistListener implements Listener {

    private IUtils instance;

    public BlacklistListener(IUtils instance) {
        this.instance = instance;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerLogin(AsyncPlayerPreLoginEvent event) {
        // While this config flag is set, the whole check is skipped.
        if(IConfig.BLACKLIST_JOIN) return;
        User user = User.getByUUID(event.getUniqueId());

        if(user.getActiveBlacklist() == null) {
            // Blacklist this account too if one of its alts is blacklisted
            boolean alts = false;
            String name = "";
            // Only the first blacklisted alt found is used.
            for(UUID altUUID : user.getAlts()) {
                if(instance.getBlacklistManager().isUUIDBlacklisted(altUUID)) {
                    alts = true;
                    name = instance.getBlacklistManager().getBlacklistedPlayerName(altUUID);
                    break;
                }
            }

            // A blacklist has no end, so no time is carried over. The alt's stored name goes
            // straight into the reason without a lookup, and this login is turned away too. The
            // account is saved first, as a join would, so staff can find it by name.
            if (alts && !user.isIpWhitelisted()) {
                String executor = instance.getIMessages().get("Executor-Names.Automatic.Blacklist");
                String reason = instance.getIMessages().get("Automatic-Reasons.Blacklisted-Account")
                        .replaceAll("%account%", name);
                user.blacklist(executor, reason, true);
                user.save();
                event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, instance.getIMessages().get("Blacklist.Join")
                        .replaceAll("%reason%", reason)
                        .replaceAll("%executor%", executor));
            }
        } else {
            Blacklist blacklist = user.getActiveBlacklist();
            String message = instance.getIMessages().get("Blacklist.Join")
                    .replaceAll("%reason%", blacklist.getReason())
                    .replaceAll("%executor%", blacklist.getExecutor());
            event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, message);
        }
    }
}
