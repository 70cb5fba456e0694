/*
 * Reads one strike record from the MongoDB strikes collection by its numeric id and tracks whether
 * the player has been told about it. The constructor loads at once, and an executor stored as a
 * UUID is replaced by that player's name. setMessaged changes the local flag and then writes it
 * back to the stored record. A missing record leaves the fields other than id null and isLoaded()
 * false.
 */
package cc.solvomex.iutils.user.punishments;

import cc.solvomex.iutils.utils.TimeUtils;
import cc.solvomex.iutils.utils.manager.PlayerManager;
import cc.solvomex.iutils.utils.mongodb.IMongo;

import com.mongodb.client.model.Filters;

import java.util.UUID;

import org.bson.Document;
import org.bson.conversions.Bson;

public class Strike {

    private String playerName;
    private UUID playerUUID;

    private String executor;
    private String reason;
    private Integer id;
    private Long date;
    /**
     * Loaded from the record's messaged field, which must be present because it is unboxed into a
     * primitive.
     */
    private boolean messaged;

    private boolean loaded;

    public Strike(int id) {
        this.id = id;
        this.loaded = false;

        load();
    }

    /**
     * Re-callable to refresh; when no record matches, the fields and loaded flag keep their
     * previous values.
     */
    public void load() {
        @SuppressWarnings("ConstantConditions") Document document = IMongo.getStrikes().find(Filters.eq("id", id)).first();

        if (document == null) {
            return;
        }

        this.playerName = document.getString("playerName");
        this.playerUUID = UUID.fromString(document.getString("playerUUID"));

        if (PlayerManager.isUUID(document.getString("executor"))) {
            UUID uuid = UUID.fromString(document.getString("executor"));

            this.executor = IMongo.getPlayers().find(Filters.eq("uuid", uuid.toString())).first().getString("name");
        } else {
            this.executor = document.getString("executor");
        }

        this.reason = document.getString("reason");
        this.date = document.getLong("date");
        this.messaged = document.getBoolean("messaged");
        this.loaded = true;
    }

    public static long getTotalStrikes() {
        return IMongo.getStrikes().countDocuments();
    }

    public static Strike getById(int id) {
        return new Strike(id);
    }

    public String getPlayerName() {
        return playerName;
    }

    public UUID getPlayerUUID() {
        return playerUUID;
    }

    public String getExecutor() {
        return executor;
    }

    public String getReason() {
        return reason;
    }

    public Integer getId() {
        return id;
    }

    public String getDate() {
        return TimeUtils.formatDate(date);
    }

    public boolean isMessaged() {
        return messaged;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * The local flag changes even when no record is found and nothing is written.
     */
    public void setMessaged(boolean messaged) {
        this.messaged = messaged;

        @SuppressWarnings("ConstantConditions") Document document = IMongo.getStrikes().find(Filters.eq("id", id)).first();
        if (document == null) {
            return;
        }

        Bson updatedValues = new Document("messaged", messaged);
        Bson updateOperation = new Document("$set", updatedValues);
        // The freshly fetched document is itself the filter, so all of its fields, _id included,
        // must still match for $set to change messaged.
        IMongo.getStrikes().updateOne(document, updateOperation);
    }
}
