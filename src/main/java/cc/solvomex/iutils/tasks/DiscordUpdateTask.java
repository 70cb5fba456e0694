/*
 * Reads every player document from MongoDB and passes its stored rank name to the sync manager by
 * UUID, cancelling itself when the plugin instance is null.
 */
package cc.solvomex.iutils.tasks;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.utils.mongodb.IMongo;

import com.mongodb.client.FindIterable;

import java.util.UUID;

import org.bson.Document;
import org.bukkit.scheduler.BukkitRunnable;

public class DiscordUpdateTask extends BukkitRunnable {

    public void run() {
        if(IUtils.getInstance() == null) {
            cancel();
            return;
        }

        IUtils instance = IUtils.getInstance();

        FindIterable<Document> documents = IMongo.getPlayers().find();

        for(Document document : documents) {
            // UUID.fromString throws on a malformed uuid field, which ends this run before the
            // remaining documents are processed.
            instance.getSyncManager().updateRank(UUID.fromString(document.getString("uuid")), document.getString("rankName"));
        }
    }
}
