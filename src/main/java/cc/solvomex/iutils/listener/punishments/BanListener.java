/*
 * Decides at pre-login whether an account may join under the ban rules. A live ban refuses the
 * login with the permanent or temporary join message, filled from that ban. An expired temporary
 * ban is lifted first. After that, as for an account with no ban, the account is checked against
 * its alts. Unless its IP is whitelisted, it takes over the remaining time of the first banned alt
 * the ban manager reports. The carry-over goes through the player manager's name lookup and ends
 * in refuse, which saves the account and builds the kick message from the new ban.
 */
package cc.solvomex.iutils.listener.punishments;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.user.punishments.Ban;
import cc.solvomex.iutils.utils.IConfig;

import java.util.UUID;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

public class BanListener implements Listener {

    private IUtils instance;

    public BanListener(IUtils instance) {
        this.instance = instance;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerLogin(AsyncPlayerPreLoginEvent event) {
        // When the BAN_JOIN flag is set the handler returns at once, so no ban stops this login
        // and no alt ban is carried over.
        if(IConfig.BAN_JOIN) return;
        User user = User.getByUUID(event.getUniqueId());

        if(user.getActiveBan() == null) {
            // Carry over the remaining ban of a banned alt account
            boolean alts = false;
            String name = "";
            // The loop stops at the first banned alt, and only that alt's stored name is kept for
            // the lookup below.
            for(UUID altUUID : user.getAlts()) {
                if(instance.getBanManager().isUUIDBanned(altUUID)) {
                    alts = true;
                    name = instance.getBanManager().getBannedPlayerName(altUUID);
                    break;
                }
            }

            // An IP-whitelisted account never takes over an alt's ban, even when a banned alt is
            // found.
            if(alts && !user.isIpWhitelisted()) {
                // The new ban is applied inside the lookup callback, which runs before getUUID
                // returns, and the current login is turned away with it.
                instance.getPlayerManager().getUUID(name, uuid -> {
                    // The alt is loaded by the UUID the lookup gives for its stored name, and its
                    // active ban supplies the time to carry over.
                    User bannedAlt = User.getByUUID(uuid);
                    String banExecutor = instance.getIMessages().get("Executor-Names.Automatic.Ban");
                    String banReason = instance.getIMessages().get("Automatic-Reasons.Banned-Account")
                            .replaceAll("%account%", bannedAlt.getName());

                    // Seconds left on the alt's ban, or -1 to copy a permanent one. Example: an
                    // end 90,500 ms after now gives 90,500 / 1000 = 90 seconds, with the fraction
                    // dropped by integer division.
                    long duration;
                    if(bannedAlt.getActiveBan().getEnd() == -1) {
                        duration = -1;
                    } else {
                        // If the alt's ban has already run out, nothing is applied and this login
                        // is not refused.
                        if(bannedAlt.getActiveBan().getEnd() <= System.currentTimeMillis()) return;
                        duration = ((bannedAlt.getActiveBan().getEnd()-System.currentTimeMillis())/1000);
                    }

                    // The ban must be set before refuse runs, because refuse reads its message
                    // fields from the account's active ban.
                    user.ban(banExecutor, duration, banReason, true);
                    refuse(event, user);
                });
            }
        } else {
            Ban ban = user.getActiveBan();
            // A stored end of -1 marks a permanent ban; any other value is an end time in
            // milliseconds, compared with the clock.
            if(ban.getEnd() == -1) {
                String message = instance.getIMessages().get("PermBan.Join")
                        .replaceAll("%reason%", ban.getReason())
                        .replaceAll("%duration%", ban.getDuration())
                        .replaceAll("%until%", ban.getUntil())
                        .replaceAll("%remaining%", ban.getRemainingTime())
                        .replaceAll("%executor%", ban.getExecutor());
                event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, message);
            } else {
                // An expired temporary ban is lifted here, the first time the account tries to
                // join after its end. The login then goes ahead unless an alt's ban is carried
                // over below.
                if(ban.getEnd() <= System.currentTimeMillis()) {
                    String executor = instance.getIMessages().get("Executor-Names.Automatic.Unban");
                    String reason = instance.getIMessages().get("Automatic-Reasons.Bantime-Expired");
                    user.unban(executor, reason, true, true);

                    // This is the same alt check as for an unbanned account, so lifting an expired
                    // ban can be followed at once by a new ban copied from a banned alt.
                    boolean alts = false;
                    String name = "";
                    for(UUID altUUID : user.getAlts()) {
                        if(instance.getBanManager().isUUIDBanned(altUUID)) {
                            alts = true;
                            name = instance.getBanManager().getBannedPlayerName(altUUID);
                            break;
                        }
                    }

                    if(alts && !user.isIpWhitelisted()) {
                        instance.getPlayerManager().getUUID(name, uuid -> {
                            User bannedAlt = User.getByUUID(uuid);
                            String banExecutor = instance.getIMessages().get("Executor-Names.Automatic.Ban");
                            String banReason = instance.getIMessages().get("Automatic-Reasons.Banned-Account")
                                    .replaceAll("%account%", bannedAlt.getName());

                            long duration;
                            if(bannedAlt.getActiveBan().getEnd() == -1) {
                                duration = -1;
                            } else {
                                if(bannedAlt.getActiveBan().getEnd() <= System.currentTimeMillis()) return;
                                duration = ((bannedAlt.getActiveBan().getEnd()-System.currentTimeMillis())/1000);
                            }

                            user.ban(banExecutor, duration, banReason, true);
                            refuse(event, user);
                        });
                    }
                } else {
                    String message = instance.getIMessages().get("TempBan.Join")
                            .replaceAll("%reason%", ban.getReason())
                            .replaceAll("%duration%", ban.getDuration())
                            .replaceAll("%until%", ban.getUntil())
                            .replaceAll("%remaining%", ban.getRemainingTime())
                            .replaceAll("%executor%", ban.getExecutor());
                    event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, message);
                }
            }
        }
    }

    /**
     * Saves an account that has just taken over its alt's ban, as a join would, so staff can find
     * it by name, and turns its login away with the message of that ban.
     */
    private void refuse(AsyncPlayerPreLoginEvent event, User user) {
        user.save();
        Ban ban = user.getActiveBan();
        // The permanent or temporary message is chosen from the new ban's end, in the same way
        // onPlayerLogin chooses between PermBan.Join and TempBan.Join.
        event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, instance.getIMessages().get(ban.getEnd() == -1 ? "PermBan.Join" : "TempBan.Join")
                .replaceAll("%reason%", ban.getReason())
                .replaceAll("%duration%", ban.getDuration())
                .replaceAll("%until%", ban.getUntil())
                .replaceAll("%remaining%", ban.getRemainingTime())
                .replaceAll("%executor%", ban.getExecutor()));
    }
}
