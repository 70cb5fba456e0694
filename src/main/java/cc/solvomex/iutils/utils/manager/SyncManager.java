/*
 * Reads and writes account-link records in the MongoDB collection returned by IMongo.getDiscord(),
 * with one document per player keyed by the UUID string. requestSync creates the record with a
 * code, the player's current name and rank name, empty Discord fields and the flags isRequest true
 * and isSynced false. The lookups return false or null when no record exists, and the update
 * methods return silently in that case.
 */
package cc.solvomex.iutils.utils.manager;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.utils.mongodb.IMongo;

import com.mongodb.client.model.Filters;

import java.util.UUID;

import org.bson.Document;
import org.bson.conversions.Bson;

public class SyncManager {

    private IUtils instance;

    public SyncManager(IUtils instance) {
        this.instance = instance;
    }

    /**
     * When no record exists the result is false, not an error.
     */
    public boolean isSynced(UUID uuid) {
        Document document = IMongo.getDiscord().find(Filters.eq("uuid", uuid.toString())).first();
        if (document == null) {
            return false;
        }

        return document.getBoolean("isSynced");
    }

    public boolean isRequest(UUID uuid) {
        Document document = IMongo.getDiscord().find(Filters.eq("uuid", uuid.toString())).first();
        if (document == null) {
            return false;
        }

        return document.getBoolean("isRequest");
    }

    public String getCode(UUID uuid) {
        Document document = IMongo.getDiscord().find(Filters.eq("uuid", uuid.toString())).first();
        if (document == null) {
            return null;
        }

        return document.getString("code");
    }

    /**
     * Searches the whole collection by code rather than by player, so it tells whether any player
     * already holds the code.
     */
    public boolean isCodeInUse(String code) {
        Document document = IMongo.getDiscord().find(Filters.eq("code", code)).first();
        return document != null;
    }

    /**
     * Returns early when there is no record or the stored rank already equals the new one, so an
     * unchanged rank causes no write.
     */
    public void updateRank(UUID uuid, String newRank) {
        Document document = IMongo.getDiscord().find(Filters.eq("uuid", uuid.toString())).first();
        if (document == null) {
            return;
        } else if (document.getString("rank").equals(newRank)) {
            return;
        }

        Bson updatedValues = new Document("rank", newRank);
        Bson updateOperation = new Document("$set", updatedValues);
        // The fetched document itself is the filter, so the $set applies to the record just read.
        IMongo.getDiscord().updateOne(document, updateOperation);
    }

    public void updateName(UUID uuid, String newName) {
        Document document = IMongo.getDiscord().find(Filters.eq("uuid", uuid.toString())).first();
        if (document == null) {
            return;
        }

        Bson updatedValues = new Document("name", newName);
        Bson updateOperation = new Document("$set", updatedValues);
        IMongo.getDiscord().updateOne(document, updateOperation);
    }

    /**
     * Reads the name and rank from User.getByUUID at call time. discordID and discordRank are
     * inserted as null for the linking side to fill in later.
     */
    public void requestSync(UUID uuid, String code) {
        Document document = new Document("uuid", uuid.toString());
        document.append("name", User.getByUUID(uuid).getName());
        document.append("code", code);
        document.append("rank", User.getByUUID(uuid).getRank().getName());
        document.append("discordID", null);
        document.append("discordRank", null);
        document.append("isRequest", true);
        document.append("isSynced", false);
        IMongo.getDiscord().insertOne(document);
    }

}
