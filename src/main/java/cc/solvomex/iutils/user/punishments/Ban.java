/*
 * Reads one ban record from the MongoDB bans collection by its numeric id and turns its stored
 * values into display text. The constructor calls load() at once, so every Ban, including each one
 * from getById, costs one query plus a player lookup for each executor stored as a UUID. If no
 * record matches, every field but id stays null and isLoaded() is false, so callers should check
 * it before using getters that unbox the Long fields.
 */
package cc.solvomex.iutils.user.punishments;

import cc.solvomex.iutils.utils.IConfig;
import cc.solvomex.iutils.utils.TimeUtils;
import cc.solvomex.iutils.utils.manager.PlayerManager;
import cc.solvomex.iutils.utils.mongodb.IMongo;

import com.mongodb.client.model.Filters;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.bson.Document;

public class Ban {

    private String playerName;
    private UUID playerUUID;
    private String address;

    private String executor;
    private String reason;
    private Long date;
    private Long end;
    private Long duration;

    private Integer id;

    private String unbanExecutor;
    private String unbanReason;
    private Long unbanDate;

    /**
     * Becomes true only at the end of a load() that found a record.
     */
    private boolean loaded;

    public Ban(int id) {
        this.id = id;
        this.loaded = false;

        load();
    }

    /**
     * Public, so it can be called again to refresh; if the record is gone, it returns early and
     * keeps the earlier values and loaded flag.
     */
    public void load() {
        @SuppressWarnings("ConstantConditions") Document document = IMongo.getAllBans().find(Filters.eq("id", id)).first();

        if (document == null) {
            return;
        }

        this.playerName = document.getString("playerName");
        this.playerUUID = UUID.fromString(document.getString("playerUUID"));
        this.address = document.getString("address");

        // An executor stored as a UUID is replaced by the name under that uuid in the players
        // collection; any other value is kept as written.
        if (PlayerManager.isUUID(document.getString("executor"))) {
            UUID uuid = UUID.fromString(document.getString("executor"));

            this.executor = IMongo.getPlayers().find(Filters.eq("uuid", uuid.toString())).first().getString("name");
        } else {
            this.executor = document.getString("executor");
        }

        this.reason = document.getString("reason");
        this.end = document.getLong("end");
        this.duration = document.getLong("duration");
        this.date = document.getLong("date");

        if (PlayerManager.isUUID(document.getString("unbanExecutor"))) {
            UUID uuid = UUID.fromString(document.getString("unbanExecutor"));

            this.unbanExecutor = IMongo.getPlayers().find(Filters.eq("uuid", uuid.toString())).first().getString("name");
        } else {
            this.unbanExecutor = document.getString("unbanExecutor");
        }

        this.unbanReason = document.getString("unbanReason");
        this.unbanDate = document.getLong("unbanDate");
        this.loaded = true;
    }

    public static long getTotalBans() {
        return IMongo.getAllBans().countDocuments();
    }

    public static long getActiveBans() {
        return IMongo.getActiveBans().countDocuments();
    }

    public static Ban getById(int id) {
        return new Ban(id);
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

    public Long getEnd() {
        return end;
    }

    public String getDuration() {
        // -1 marks a permanent ban; other values are seconds, so 3600 reaches TimeUtils as 3600
        // seconds.
        if (duration == -1) {
            return "Permanent";
        }
        return TimeUtils.formatTime(duration, TimeUnit.SECONDS);
    }

    public String getUntil() {
        if (end == -1) {
            return "Permanent";
        }

        // end is in epoch milliseconds, and the formatter's zone, IConfig.TIMEZONE, decides the
        // printed fields: with UTC, an end of 0 prints as 01/01/1970 00:00:00.
        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        formatter.setTimeZone(IConfig.TIMEZONE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(IConfig.TIMEZONE);

        calendar.setTimeInMillis(end);
        return formatter.format(calendar.getTime());
    }

    public String getRemainingTime() {
        if (end == -1) {
            return "Permanent";
        }

        // This difference is in milliseconds, which is why the one-argument formatTime is used; an
        // end 90,000 ms from now gives 90000, and it turns negative once end has passed.
        long millis = end - System.currentTimeMillis();
        return TimeUtils.formatTime(millis);
    }

    public Integer getId() {
        return id;
    }

    public String getUnbanExecutor() {
        return unbanExecutor;
    }

    public String getUnbanReason() {
        return unbanReason;
    }

    public String getDate() {
        return TimeUtils.formatDate(date);
    }

    public String getUnbanDate() {
        return TimeUtils.formatDate(unbanDate);
    }

    public boolean isLoaded() {
        return loaded;
    }
}
