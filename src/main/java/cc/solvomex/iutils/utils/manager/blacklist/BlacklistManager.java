/*
 * Records blacklists in the MongoDB collection from IMongo.getAllBlacklists() and checks active
 * status in IMongo.getActiveBlacklists(), following the same pattern as bans but with no duration
 * or end time. A new record holds its id, the player and address, the executor, the reason and a
 * creation time. Its unblacklist fields start as the string "null" and date 0, and
 * setUnblacklisted later sets them by id. Lookups that find no document return null or false.
 */
package cc.solvomex.iutils.utils.manager.blacklist;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.utils.mongodb.IMongo;

import com.mongodb.client.model.Filters;

import java.util.UUID;

import org.bson.Document;
import org.bson.conversions.Bson;

public class BlacklistManager {

    private IUtils instance;

    public BlacklistManager(IUtils instance) {
        this.instance = instance;
    }

    /**
     * The only clock value here is "date". There is no expiry field, because blacklists are not
     * timed.
     */
    public void addBlacklist(int id, UUID playerUUID, String playerName, String address, String executor, String reason) {
        Document document = new Document("id", id);
        document.append("playerUUID", playerUUID.toString());
        document.append("playerName", playerName);
        document.append("address", address);
        document.append("executor", executor);
        document.append("reason", reason);
        document.append("date", System.currentTimeMillis());
        document.append("unblacklistExecutor", "null");
        document.append("unblacklistReason", "null");
        document.append("unblacklistDate", 0L);
        IMongo.getAllBlacklists().insertOne(document);
    }

    public void setUnblacklisted(int id, String executor, String reason) {
        // The lookup is by id in the all-blacklists collection, and a missing id leaves everything
        // unchanged.
        Document document = IMongo.getAllBlacklists().find(Filters.eq("id", id)).first();
        if (document == null) {
            return;
        }

        Document updatedValues = new Document("unblacklistExecutor", executor);
        updatedValues.append("unblacklistReason", reason);
        updatedValues.append("unblacklistDate", System.currentTimeMillis());
        Bson updateOperation = new Document("$set", updatedValues);
        // Using the fetched document as the filter limits the $set to the record just read.
        IMongo.getAllBlacklists().updateOne(document, updateOperation);
    }

    /**
     * The next id is the collection count plus one. For example, 9 records give 10, and the long
     * is then cast to int.
     */
    public int getNextBlacklistID() {
        return (int) (IMongo.getAllBlacklists().count() + 1L);
    }

    /**
     * Returns null rather than throwing when the active-blacklists collection has no document for
     * this UUID.
     */
    public Integer getActiveBlacklistID(UUID playerUUID) {
        Document document = IMongo.getActiveBlacklists().find(Filters.eq("playerUUID", playerUUID.toString())).first();
        if (document == null) {
            return null;
        }

        return document.getInteger("id");
    }

    public boolean isUUIDBlacklisted(UUID uuid) {
        Document document = IMongo.getActiveBlacklists().find(Filters.eq("playerUUID", uuid.toString())).first();
        return document != null;
    }

    public String getBlacklistedPlayerName(UUID uuid) {
        Document document = IMongo.getActiveBlacklists().find(Filters.eq("playerUUID", uuid.toString())).first();
        if (document == null) {
            return null;
        }

        return document.getString("playerName");
    }
}
