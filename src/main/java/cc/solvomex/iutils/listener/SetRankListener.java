/*
 * Drives the chat-prompt steps of a grant being added or removed. When the chatting player has an
 * entry in GrantProcedure's static map, keyed by UUID, the message is cancelled and consumed as
 * input. For ADD it reads a duration, then a reason, then creates the Grant. For REMOVE one
 * message is the removal reason. Typing cancel drops the procedure. The entry is removed once the
 * grant is added or removed, so later messages are normal chat again.
 */
package cc.solvomex.iutils.listener;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.rank.grant.Grant;
import cc.solvomex.iutils.user.rank.grant.procedure.GrantProcedure;
import cc.solvomex.iutils.user.rank.grant.procedure.GrantProcedureStage;
import cc.solvomex.iutils.user.rank.grant.procedure.GrantProcedureType;
import cc.solvomex.iutils.utils.JsonBuilder;
import cc.solvomex.iutils.utils.Payload;
import cc.solvomex.iutils.utils.TimeUtils;

import java.util.concurrent.TimeUnit;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class SetRankListener implements Listener {

    private IUtils instance;

    public SetRankListener(IUtils instance) {
        this.instance = instance;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onAsyncPlayerChatEvent(final AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();

        // Players without a pending procedure pass through untouched.
        if (GrantProcedure.getProcedures().containsKey(player.getUniqueId())) {
            // The message is cancelled before any parsing, so prompt input never reaches public
            // chat, even "cancel" or an invalid duration.
            event.setCancelled(true);

            GrantProcedure procedure = GrantProcedure.getProcedures().get(player.getUniqueId());

            if (procedure.getType() == GrantProcedureType.ADD) {
                if (procedure.getStage() == GrantProcedureStage.AWAITING_DURATION) {
                    // Only the first word is used, so "7d for event" yields "7d".
                    String timeString = event.getMessage().split(" ")[0];
                    long finalDuration;

                    if (timeString.equalsIgnoreCase("cancel")) {
                        GrantProcedure.getProcedures().remove(player.getUniqueId());
                        player.sendMessage(instance.getIMessages().get("Grant.Cancel"));
                        return;
                    } else if (timeString.equalsIgnoreCase("permanent") || timeString.equalsIgnoreCase("perm")) {
                        // -1 marks a permanent grant. Because parseTime also returns -1 on
                        // failure, the failure check below is only reached on the parse path.
                        finalDuration = -1L;
                    } else {
                        long duration = TimeUtils.parseTime(timeString);

                        // On bad input the stage stays AWAITING_DURATION, so the player's next
                        // message is read as a duration again.
                        if (duration == -1L) {
                            player.sendMessage(instance.getIMessages().get("Grant.Invalid-Duration"));
                            return;
                        } else {
                            finalDuration = duration;
                        }
                    }

                    procedure.setDuration(finalDuration);
                    // The stage change is what routes the player's next message to the reason
                    // branch. The put below stores the same procedure object under the same key.
                    procedure.setStage(GrantProcedureStage.AWAITING_REASON);
                    player.sendMessage(instance.getIMessages().get("Grant.Awaiting-Reason"));
                    GrantProcedure.getProcedures().put(player.getUniqueId(), procedure);
                } else if (procedure.getStage() == GrantProcedureStage.AWAITING_REASON) {
                    // The whole message is compared, so "cancel" must be sent alone; "cancel it"
                    // would become the reason.
                    if (event.getMessage().equalsIgnoreCase("cancel")) {
                        GrantProcedure.getProcedures().remove(player.getUniqueId());
                        player.sendMessage(instance.getIMessages().get("Grant.Cancel"));
                        return;
                    }

                    // The reason is the full message, spaces included.
                    procedure.setReason(event.getMessage());

                    // At this point all required data was collected
                    // Now we can add the grant
                    procedure.getTarget().addGrant(new Grant(procedure.getTarget().getUuid(), procedure.getRank(), procedure.getPlayer().getName(), System.currentTimeMillis(), procedure.getReason(), procedure.getDuration()));
                    procedure.getTarget().save();

                    // The stored duration is formatted as seconds here. A permanent grant passes
                    // -1.
                    player.sendMessage(instance.getIMessages().get("Grant.Applied")
                            .replaceAll("%target%", procedure.getTarget().getColoredName())
                            .replaceAll("%rank%", procedure.getRank().getColoredName())
                            .replaceAll("%duration%", TimeUtils.formatTime(procedure.getDuration(), TimeUnit.SECONDS))
                            .replace("%reason%", procedure.getReason()));
                    // The procedure is removed only after the grant is saved and reported. A
                    // cancel or invalid duration exits earlier.
                    GrantProcedure.getProcedures().remove(player.getUniqueId());
                }
            } else if (procedure.getType() == GrantProcedureType.REMOVE) {
                // REMOVE has no stages: the first message that is not "cancel" is taken as the
                // removal reason.
                if (event.getMessage().equalsIgnoreCase("cancel")) {
                    GrantProcedure.getProcedures().remove(player.getUniqueId());
                    player.sendMessage(instance.getIMessages().get("Grant.Cancel"));
                    return;
                }

                // The removal time, remover name and reason are set on the grant before the target
                // is saved, so the saved data carries them. checkGrants and activateNextGrant then
                // run on the target.
                Grant grant = procedure.getGrant();
                grant.setRemovedAt(System.currentTimeMillis());
                grant.setRemovedBy(procedure.getPlayer().getName());
                grant.setRemovedReason(event.getMessage());

                procedure.getTarget().save();
                procedure.getTarget().checkGrants();
                procedure.getTarget().activateNextGrant();

                // Other listeners of the publisher learn of the removal through the target UUID,
                // rank name and reason.
                JsonBuilder builder = new JsonBuilder()
                        .add("uuid", procedure.getTarget().getUuid())
                        .add("rank", grant.getRank().getName())
                        .add("reason", grant.getRemovedReason());
                instance.getPublisher().write(Payload.GRANT_REMOVE, builder.build());

                player.sendMessage(instance.getIMessages().get("Grant.Removed")
                        .replaceAll("%target%", procedure.getTarget().getColoredName())
                        .replaceAll("%rank%", grant.getRank().getColoredName())
                        .replace("%reason%", grant.getRemovedReason()));
                GrantProcedure.getProcedures().remove(player.getUniqueId());
            }
        }
    }
}
