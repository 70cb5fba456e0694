/*
 * Reads one mute record from the MongoDB mutes collection by its numeric id and formats its times
 * for display. The constructor calls load() at once, so each Mute, including each one from
 * getById, runs one query plus a player lookup for each executor stored as a UUID. Executors
 * stored as UUIDs become player names, end and duration use -1 for permanent, and a missing record
 * leaves the fields other than id null with isLoaded() false.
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

public class Mute {

    private String playerName;
    private UUID playerUUID;
    private String address;

    private String executor;
    private String reason;
    private Long end;
    private Long duration;
    private Integer id;
    private Long date;

    private String unmuteExecutor;
    private String unmuteReason;
    private Long unmuteDate;

    /**
     * True only once load() has found a record and read all of its fields.
     */
    private boolean loaded;

    public Mute(int id) {
        this.id = id;
        this.loaded = false;

        load();
    }

    /**
     * May be called again to refresh; a vanished record makes it return early and leaves the
     * earlier values and the loaded flag as they were.
     */
    public void load() {
        @SuppressWarnings("ConstantConditions") Document document = IMongo.getAllMutes().find(Filters.eq("id", id)).first();

        if (document == null) {
            return;
        }

        this.playerName = document.getString("playerName");
        this.playerUUID = UUID.fromString(document.getString("playerUUID"));
        this.address = document.getString("address");

        // UUID-shaped executors are looked up by uuid in the players collection and replaced by
        // their name; other values are stored as is.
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

        if (PlayerManager.isUUID(document.getString("unmuteExecutor"))) {
            UUID uuid = UUID.fromString(document.getString("unmuteExecutor"));

            this.unmuteExecutor = IMongo.getPlayers().find(Filters.eq("uuid", uuid.toString())).first().getString("name");
        } else {
            this.unmuteExecutor = document.getString("unmuteExecutor");
        }

        this.unmuteReason = document.getString("unmuteReason");
        this.unmuteDate = document.getLong("unmuteDate");
        this.loaded = true;
    }

    public static long getTotalMutes() {
        return IMongo.getAllMutes().countDocuments();
    }

    /**
     * Counts a separate active-mutes collection that IMongo provides, not the mutes in the
     * all-mutes collection whose end is still ahead.
     */
    public static long getActiveMutes() {
        return IMongo.getActiveMutes().countDocuments();
    }

    public static Mute getById(int id) {
        return new Mute(id);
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
        // duration is in seconds, with -1 for permanent; a 600 value is passed on as 600 seconds.
        if (duration == -1) {
            return "Permanent";
        }
        return TimeUtils.formatTime(duration, TimeUnit.SECONDS);
    }

    public String getUntil() {
        if (end == -1) {
            return "Permanent";
        }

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

        // Milliseconds left, passed to the one-argument formatTime; an end 30,000 ms ahead gives
        // 30000, and an expired mute gives a negative number.
        long millis = end - System.currentTimeMillis();
        return TimeUtils.formatTime(millis);
    }

    public Integer getId() {
        return id;
    }

    public String getUnmuteExecutor() {
        return unmuteExecutor;
    }

    public String getUnmuteReason() {
        return unmuteReason;
    }

    public String getDate() {
        return TimeUtils.formatDate(date);
    }

    public String getUnmuteDate() {
        return TimeUtils.formatDate(unmuteDate);
    }

    public boolean isLoaded() {
        return loaded;
    }
}
