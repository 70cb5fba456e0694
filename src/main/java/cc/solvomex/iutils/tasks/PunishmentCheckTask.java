/*
 * Each run scans the active bans and then the active mutes, and lifts every punishment whose end
 * time has passed. The executor name and reason for each lift come from the configured messages.
 * The task cancels itself when the plugin instance is null.
 */
package cc.solvomex.iutils.tasks;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.user.punishments.Ban;
import cc.solvomex.iutils.user.punishments.Mute;
import cc.solvomex.iutils.utils.mongodb.IMongo;

import com.mongodb.client.FindIterable;

import org.bson.Document;
import org.bukkit.scheduler.BukkitRunnable;

public class PunishmentCheckTask extends BukkitRunnable {

    public void run() {
        if(IUtils.getInstance() == null) {
            cancel();
            return;
        }

        IUtils instance = IUtils.getInstance();

        FindIterable<Document> bans = IMongo.getActiveBans().find();

        for(Document document : bans) {
            // The document supplies only the id; the end time checked comes from the Ban that
            // getById returns.
            Ban ban = Ban.getById(document.getInteger("id"));

            // An end of -1 marks a permanent ban, which is never lifted here; e.g. end 1000 with
            // current time 1500 is expired and lifted.
            if(ban.getEnd() != -1 && ban.getEnd() <= System.currentTimeMillis()) {
                String executor = instance.getIMessages().get("Executor-Names.Automatic.Unban");
                String reason = instance.getIMessages().get("Automatic-Reasons.Bantime-Expired");

                User.getByUUID(ban.getPlayerUUID()).unban(executor, reason, true, true);
            }
        }

        FindIterable<Document> mutes = IMongo.getActiveMutes().find();

        for(Document document : mutes) {
            Mute mute = Mute.getById(document.getInteger("id"));

            // Same rule as for bans: -1 is permanent, and any other end at or before now is
            // lifted.
            if(mute.getEnd() != -1 && mute.getEnd() <= System.currentTimeMillis()) {
                String executor = instance.getIMessages().get("Executor-Names.Automatic.Unmute");
                String reason = instance.getIMessages().get("Automatic-Reasons.Mutetime-Expired");

                User.getByUUID(mute.getPlayerUUID()).unmute(executor, reason, true, true);
            }
        }
    }
}
