/*
 * Records mutes in the allMutes collection and answers a player's current mute from activeMutes,
 * using the static collections in IMongo. addMute inserts a record with its lift fields unset,
 * setUnmuted fills them in later by id, and getNextMuteID supplies the id from a count of stored
 * records.
 */
package cc.solvomex.iutils.utils.manager.mute;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.utils.mongodb.IMongo;

import static com.mongodb.client.model.Filters.eq;

import java.util.UUID;

import org.bson.Document;
import org.bson.conversions.Bson;

public class MuteManager {

    private IUtils instance;

    public MuteManager(IUtils instance) {
        this.instance = instance;
    }

    /**
     * The creation date comes from the clock here, while duration and end are stored as the caller
     * gives them.
     */
    public void addMute(int id, UUID playerUUID, String playerName, String address,
                        String executor, long durationInSeconds, long end, String reason) {
        Document document = new Document("id", id);
        document.append("playerUUID", playerUUID.toString());
        document.append("playerName", playerName);
        document.append("address", address);
        document.append("executor", executor);
        document.append("duration", durationInSeconds);
        document.append("end", end);
        document.append("reason", reason);
        document.append("date", System.currentTimeMillis());
        // The text "null" and date 0 stay in place until setUnmuted overwrites these three fields.
        document.append("unmuteExecutor", "null");
        document.append("unmuteReason", "null");
        document.append("unmuteDate", 0L);

        IMongo.getAllMutes().insertOne(document);
    }

    /**
     * Does nothing for an unknown id; otherwise the found document itself is the update filter and
     * $set touches only the three lift fields.
     */
    public void setUnmuted(int id, String unmuteExecutor, String unmuteReason) {
        Document document = IMongo.getAllMutes().find(eq("id", id)).first();
        if (document == null) return;

        Document updatedValues = new Document("unmuteExecutor", unmuteExecutor);
        updatedValues.append("unmuteReason", unmuteReason);
        updatedValues.append("unmuteDate", System.currentTimeMillis());

        Bson updateOperation = new Document("$set", updatedValues);

        IMongo.getAllMutes().updateOne(document, updateOperation);
    }

    public int getNextMuteID() {
        // With 4 records stored the next id is 5; the long count is cast to int.
        return (int) (IMongo.getAllMutes().count() + 1);
    }

    /**
     * Gives null instead of an id when the player has no active mute; with several matching
     * entries, the first one found wins.
     */
    public Integer getActiveMuteID(UUID playerUUID) {
        Document document = IMongo.getActiveMutes().find(eq("playerUUID", playerUUID.toString())).first();
        if (document == null) {
            return null;
        } else {
            return document.getInteger("id");
        }
    }

    public boolean isUUIDMuted(UUID uuid) {
        Document document = IMongo.getActiveMutes().find(eq("playerUUID", uuid.toString())).first();
        return document != null;
    }

    public String getMutedPlayerName(UUID uuid) {
        Document document = IMongo.getActiveMutes().find(eq("playerUUID", uuid.toString())).first();
        if (document == null) return null;

        return document.getString("playerName");
    }
}
