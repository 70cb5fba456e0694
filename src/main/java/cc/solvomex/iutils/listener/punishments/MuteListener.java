/*
 * Enforces mutes on each chat message, checking at the moment the player chats rather than at
 * join. A live mute cancels the message and sends the muted player the permanent or temporary chat
 * text, filled from that mute. An expired temporary mute is lifted on the spot. With no live mute,
 * and after lifting one, the account's alts are checked through the mute manager. Unless the
 * account's IP is whitelisted, a muted alt's remaining time is copied onto it through the player
 * manager's name lookup.
 */
package cc.solvomex.iutils.listener.punishments;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.user.punishments.Mute;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class MuteListener implements Listener {

    private IUtils instance;

    public MuteListener(IUtils instance) {
        this.instance = instance;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onAsyncPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        User user = User.getByPlayer(player);
        if(user.getActiveMute() == null) {
            // Carry over the remaining mute of a muted alt account
            boolean alts = false;
            String name = "";
            for(UUID altUUID : user.getAlts()) {
                // The first muted alt stops the scan, and only its stored name is kept for the
                // lookup.
                if(instance.getMuteManager().isUUIDMuted(altUUID)) {
                    alts = true;
                    name = instance.getMuteManager().getMutedPlayerName(altUUID);
                    break;
                }
            }
            if(alts && !user.isIpWhitelisted()) {
                // The mute is applied and the message cancelled inside the lookup callback; on
                // this path no chat text is sent to the player.
                instance.getPlayerManager().getUUID(name, uuid -> {
                    User mutedAlt = User.getByUUID(uuid);
                    String muteExecutor = instance.getIMessages().get("Executor-Names.Automatic.Mute");
                    String muteReason = instance.getIMessages().get("Automatic-Reasons.Muted-Account")
                            .replaceAll("%account%", mutedAlt.getName());

                    // Seconds left on the alt's mute, or -1 for a permanent one. For example,
                    // 45,999 ms remaining becomes 45 seconds after integer division.
                    long duration;
                    if(mutedAlt.getActiveMute().getEnd() == -1) {
                        duration = -1;
                    } else {
                        // An alt mute that has already ended returns early, so nothing is applied
                        // and the message is not cancelled here.
                        if(mutedAlt.getActiveMute().getEnd() <= System.currentTimeMillis()) return;
                        duration = ((mutedAlt.getActiveMute().getEnd()-System.currentTimeMillis())/1000);
                    }

                    user.mute(muteExecutor, duration, muteReason, true);
                    event.setCancelled(true);
                });
            }
        } else {
            Mute mute = user.getActiveMute();
            // An end of -1 marks a permanent mute; any other value is an end time in milliseconds.
            if(mute.getEnd() == -1) {
                String message = instance.getIMessages().get("PermMute.Chat")
                        .replaceAll("%reason%", mute.getReason())
                        .replaceAll("%duration%", mute.getDuration())
                        .replaceAll("%until%", mute.getUntil())
                        .replaceAll("%remaining%", mute.getRemainingTime())
                        .replaceAll("%executor%", mute.getExecutor());

                event.setCancelled(true);
                player.sendMessage(message);
            } else {
                // An ended mute is lifted when the player next chats, and that message is not
                // cancelled unless an alt's mute is carried over below.
                if(mute.getEnd() <= System.currentTimeMillis()) {
                    String executor = instance.getIMessages().get("Executor-Names.Automatic.Unmute");
                    String reason = instance.getIMessages().get("Automatic-Reasons.Mutetime-Expired");
                    user.unmute(executor, reason, true, true);

                    boolean alts = false;
                    String name = "";
                    // This scan has no break, so when several alts are muted, the name of the last
                    // one in the order getAlts returns is used.
                    for(UUID altUUID : user.getAlts()) {
                        if(instance.getMuteManager().isUUIDMuted(altUUID)) {
                            alts = true;
                            name = instance.getMuteManager().getMutedPlayerName(altUUID);
                        }
                    }
                    if(alts && !user.isIpWhitelisted()) {
                        instance.getPlayerManager().getUUID(name, uuid -> {
                            User mutedAlt = User.getByUUID(uuid);
                            String muteExecutor = instance.getIMessages().get("Executor-Names.Automatic.Mute");
                            String muteReason = instance.getIMessages().get("Automatic-Reasons.Muted-Account")
                                    .replaceAll("%account%", mutedAlt.getName());

                            long duration;
                            if(mutedAlt.getActiveMute().getEnd() == -1) {
                                duration = -1;
                            } else {
                                if(mutedAlt.getActiveMute().getEnd() <= System.currentTimeMillis()) return;
                                duration = ((mutedAlt.getActiveMute().getEnd()-System.currentTimeMillis())/1000);
                            }

                            user.mute(muteExecutor, duration, muteReason, true);
                            event.setCancelled(true);
                        });
                    }
                } else {
                    String message = instance.getIMessages().get("TempMute.Chat")
                            .replaceAll("%reason%", mute.getReason())
                            .replaceAll("%duration%", mute.getDuration())
                            .replaceAll("%until%", mute.getUntil())
                            .replaceAll("%remaining%", mute.getRemainingTime())
                            .replaceAll("%executor%", mute.getExecutor());
                    // Cancelling keeps the message from being broadcast; only the muted player
                    // gets the remaining-time text.
                    event.setCancelled(true);
                    player.sendMessage(message);
                }
            }
        }
    }
}
