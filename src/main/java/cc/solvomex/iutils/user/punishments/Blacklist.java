/*
 * Reads one blacklist record from the MongoDB blacklists collection by its numeric id and exposes
 * it for display. The constructor runs load() immediately, so each instance, including each one
 * from getById, costs one query plus a player lookup for each executor stored as a UUID. Unlike
 * bans and mutes, the record has no end or duration fields, only the date it was issued and the
 * optional unblacklist details. When no record matches, the fields other than id stay null and
 * isLoaded() is false.
 */
package cc.solvomex.iutils.user.punishments;

import cc.solvomex.iutils.utils.TimeUtils;
import cc.solvomex.iutils.utils.manager.PlayerManager;
import cc.solvomex.iutils.utils.mongodb.IMongo;

import com.mongodb.client.model.Filters;

import java.util.UUID;

import org.bson.Document;

public class Blacklist {

    private String playerName;
    private UUID playerUUID;
    private String address;

    private String executor;
    private String reason;
    private Integer id;
    private Long date;

    private String unblacklistExecutor;
    private String unblacklistReason;
    private Long unblacklistDate;

    /**
     * Becomes true only after load() has found and read a record.
     */
    private boolean loaded;

    public Blacklist(int id) {
        this.id = id;
        this.loaded = false;

        load();
    }

    /**
     * A second call refreshes the fields; when the record is missing, it returns before touching
     * any field, so earlier values and the loaded flag survive.
     */
    public void load() {
        @SuppressWarnings("ConstantConditions") Document document = IMongo.getAllBlacklists().find(Filters.eq("id", id)).first();

        if (document == null) {
            return;
        }

        this.playerName = document.getString("playerName");
        this.playerUUID = UUID.fromString(document.getString("playerUUID"));
        this.address = document.getString("address");

        // If the executor field holds a UUID, it is swapped for that player's stored name;
        // otherwise the stored text, such as a console name, is kept.
        if (PlayerManager.isUUID(document.getString("executor"))) {
            UUID uuid = UUID.fromString(document.getString("executor"));

            this.executor = IMongo.getPlayers().find(Filters.eq("uuid", uuid.toString())).first().getString("name");
        } else {
            this.executor = document.getString("executor");
        }

        this.reason = document.getString("reason");
        this.date = document.getLong("date");

        // Same resolution for whoever lifted the blacklist; a record never lifted gives a null
        // field, which is handed to isUUID as it stands.
        if (PlayerManager.isUUID(document.getString("unblacklistExecutor"))) {
            UUID uuid = UUID.fromString(document.getString("unblacklistExecutor"));

            this.unblacklistExecutor = IMongo.getPlayers().find(Filters.eq("uuid", uuid.toString())).first().getString("name");
        } else {
            this.unblacklistExecutor = document.getString("unblacklistExecutor");
        }

        this.unblacklistReason = document.getString("unblacklistReason");
        this.unblacklistDate = document.getLong("unblacklistDate");
        this.loaded = true;
    }

    public static long getTotalBlacklists() {
        return IMongo.getAllBlacklists().countDocuments();
    }

    public static long getActiveBlacklists() {
        return IMongo.getActiveBlacklists().countDocuments();
    }

    /**
     * Builds a new instance on every call, so each call queries the database again.
     */
    public static Blacklist getById(int id) {
        return new Blacklist(id);
    }

    public String getPlayerName() {
        return playerName;
    }

    public UUID getPlayerUUID() {
        return playerUUID;
    }

    public String getAddress() {
        return address;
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

    public String getUnblacklistExecutor() {
        return unblacklistExecutor;
    }

    public String getUnblacklistReason() {
        return unblacklistReason;
    }

    public String getDate() {
        return TimeUtils.formatDate(date);
    }

    public String getUnblacklistDate() {
        return TimeUtils.formatDate(unblacklistDate);
    }

    public boolean isLoaded() {
        return loaded;
    }
}
