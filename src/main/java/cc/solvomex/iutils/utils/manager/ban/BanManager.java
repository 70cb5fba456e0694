/*
 * Writes ban records to the MongoDB collection from IMongo.getAllBans() and answers whether a
 * player is banned from a separate collection, IMongo.getActiveBans(). Each record gets a numeric
 * id, the ban details and a creation time. Its unban fields start as the string "null" and date 0
 * until setUnbanned fills them in for that id. When no matching document exists, lookups return
 * null or false.
 */
package cc.solvomex.iutils.utils.manager.ban;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.utils.mongodb.IMongo;

import com.mongodb.client.model.Filters;

import java.util.UUID;

import org.bson.Document;
import org.bson.conversions.Bson;

public class BanManager {

    private IUtils instance;

    public BanManager(IUtils instance) {
        this.instance = instance;
    }

    /**
     * durationInSeconds and end are stored as given. Only "date" is taken from the clock here.
     */
    public void addBan(int id, UUID playerUUID, String playerName, String address, String executor, long durationInSeconds, long end, String reason) {
        Document document = new Document("id", id);
        document.append("playerUUID", playerUUID.toString());
        document.append("playerName", playerName);
        document.append("address", address);
        document.append("executor", executor);
        document.append("duration", durationInSeconds);
        document.append("end", end);
        document.append("reason", reason);
        document.append("date", System.currentTimeMillis());
        document.append("unbanExecutor", "null");
        document.append("unbanReason", "null");
        document.append("unbanDate", 0L);
        IMongo.getAllBans().insertOne(document);
    }

    public void setUnbanned(int id, String executor, String reason) {
        // Looks the ban up by id in the all-bans collection and returns without a write if no
        // record has that id.
        Document document = IMongo.getAllBans().find(Filters.eq("id", id)).first();
        if (document == null) {
            return;
        }

        Document updatedValues = new Document("unbanExecutor", executor);
        updatedValues.append("unbanReason", reason);
        updatedValues.append("unbanDate", System.currentTimeMillis());
        Bson updateOperation = new Document("$set", updatedValues);
        // The found document is the filter, so only that record receives the unban fields.
        IMongo.getAllBans().updateOne(document, updateOperation);
    }

    /**
     * Derives the id from the size of the all-bans collection. For example, 4 stored records give
     * 5. The long count is cast to int.
     */
    public int getNextBanID() {
        return (int) (IMongo.getAllBans().count() + 1L);
    }

    /**
     * Returns the boxed Integer id, or null when the player has no document in the active-bans
     * collection.
     */
    public Integer getActiveBanID(UUID playerUUID) {
        Document document = IMongo.getActiveBans().find(Filters.eq("playerUUID", playerUUID.toString())).first();
        if (document == null) {
            return null;
        }

        return document.getInteger("id");
    }

    public boolean isUUIDBanned(UUID uuid) {
        Document document = IMongo.getActiveBans().find(Filters.eq("playerUUID", uuid.toString())).first();
        return document != null;
    }

    public String getBannedPlayerName(UUID uuid) {
        Document document = IMongo.getActiveBans().find(Filters.eq("playerUUID", uuid.toString())).first();
        if (document == null) {
            return null;
        }

        return document.getString("playerName");
    }
}
