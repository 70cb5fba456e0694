package cc.solvomex.iutils.user;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.listener.UserListener;
import cc.solvomex.iutils.user.punishments.Ban;
import cc.solvomex.iutils.user.punishments.Blacklist;
import cc.solvomex.iutils.user.punishments.Mute;
import cc.solvomex.iutils.user.punishments.Strike;
import cc.solvomex.iutils.user.punishments.Warn;
import cc.solvomex.iutils.user.rank.Rank;
import cc.solvomex.iutils.user.rank.grant.Grant;
import cc.solvomex.iutils.user.staffmode.StaffMode;
import cc.solvomex.iutils.user.tag.Tag;
import cc.solvomex.iutils.utils.FreezeType;
import cc.solvomex.iutils.utils.IConfig;
import cc.solvomex.iutils.utils.JsonBuilder;
import cc.solvomex.iutils.utils.JsonConfig;
import cc.solvomex.iutils.utils.Payload;
import cc.solvomex.iutils.utils.logging.DiscordLogger;
import cc.solvomex.iutils.utils.mongodb.IMongo;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.model.Sorts;
import com.mongodb.client.model.Updates;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Supplier;

import lombok.Getter;
import lombok.Setter;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachment;

/**
 * One player's record, kept in the players collection by uuid. Only one instance per uuid lives in
 * the cache at a time; getByUUID loads it from the database or starts a new one.
 */
public class User {

    /**
     * Cached users by uuid. ClearCacheTask removes entries while iterating, from an async thread,
     * so this must be a concurrent map.
     */
    @Getter
    private static final Map<UUID, User> users = new ConcurrentHashMap<>();

    /**
     * The attachment each online player got from setupPermissions. Kept by uuid, not on the user,
     * so a user rebuilt after a cache clear still removes the old one.
     */
    private static final Map<UUID, PermissionAttachment> attachments = new ConcurrentHashMap<>();

    @Getter
    private final UUID uuid;
    @Getter @Setter
    private String name;

    /**
     * The current address and every known address, all stored as SHA-256 hashes, never raw.
     */
    @Getter
    private String address;
    @Getter
    private List<String> addresses = new CopyOnWriteArrayList<>();

    @Getter @Setter
    private String lastServer;
    @Getter @Setter
    private Tag tag;

    @Getter @Setter
    private boolean whitelisted;
    @Getter @Setter
    private boolean ipWhitelisted;
    @Getter @Setter
    private boolean staffChatEnabled;
    @Getter @Setter
    private boolean adminChatEnabled;
    @Getter @Setter
    private boolean notificationsDisabled;

    /**
     * Null until a PIN is set.
     */
    @Getter @Setter
    private Long pin;

    /**
     * Held only in memory. A null type means the user is not frozen.
     */
    @Getter @Setter
    private FreezeType freezeType;

    @Getter
    private final StaffMode staffMode;

    /**
     * Only grants whose rank resolved. Grants of unknown ranks are kept as their stored strings and
     * written back unchanged.
     */
    @Getter
    private List<Grant> grants = new CopyOnWriteArrayList<>();
    private List<String> unresolvedGrants = new ArrayList<>();
    @Getter
    private Grant activeGrant;

    @Getter
    private List<String> permissions = new CopyOnWriteArrayList<>();
    @Getter
    private List<String> localPermissions = new CopyOnWriteArrayList<>();

    @Getter
    private Ban activeBan;
    @Getter
    private List<Ban> bans = new ArrayList<>();
    @Getter
    private Mute activeMute;
    @Getter
    private List<Mute> mutes = new ArrayList<>();
    @Getter
    private Blacklist activeBlacklist;
    @Getter
    private List<Blacklist> blacklists = new ArrayList<>();
    @Getter
    private List<Warn> warns = new ArrayList<>();
    @Getter
    private List<Strike> strikes = new ArrayList<>();

    /**
     * The player document as this object last wrote it. A load that finds the same document keeps
     * the fields in memory, so the echo of our own USER_UPDATE cannot undo a change made since.
     */
    private Document lastDocument;

    /**
     * The rank cache the grants were read against. RANK_UPDATE refills it with new ranks, and the
     * next load reads the grants in memory again so that they hold those.
     */
    private List<Rank> lastRanks;

    private User(UUID uuid) {
        this.uuid = uuid;
        this.staffMode = new StaffMode(this);

        load();
    }

    /*
     * Cache and lookup
     */

    /**
     * The cached user, else the stored one, else a new one. Null only for a null uuid.
     */
    public static User getByUUID(UUID uuid) {
        if (uuid == null) {
            return null;
        }

        return users.computeIfAbsent(uuid, User::new);
    }

    /**
     * The player's own name wins over the stored one, so a user rebuilt between pre-login and
     * join still carries it.
     */
    public static User getByPlayer(Player player) {
        User user = getByUUID(player.getUniqueId());

        if (player.getName() != null && !player.getName().equals(user.name)) {
            user.name = player.getName();
        }

        return user;
    }

    public static long getRegisteredUsers() {
        return IMongo.getPlayers().countDocuments();
    }

    /**
     * Online users by rank weight, highest first, then by name.
     */
    public static List<User> getOnlineUsersSorted() {
        List<User> onlineUsers = new ArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            onlineUsers.add(getByPlayer(player));
        }

        onlineUsers.sort(Comparator.comparingInt((User user) -> user.getRank().getWeight()).reversed()
                .thenComparing(user -> String.valueOf(user.getName()), String.CASE_INSENSITIVE_ORDER));
        return onlineUsers;
    }

    /*
     * Load and save
     */

    public synchronized void load() {
        Document document = IMongo.getPlayers().find(Filters.eq("uuid", uuid.toString())).first();

        if (document != null) {
            document.remove("_id");

            if (!document.equals(lastDocument)) {
                lastRanks = Rank.getRanks();
                readDocument(document);
                lastDocument = document;
            } else if (Rank.getRanks() != lastRanks) {
                lastRanks = Rank.getRanks();
                readGrants(serializeGrants());
            }
        }

        // Without the plug-in instance (after onDisable) only the player document is read.
        if (IUtils.getInstance() != null) {
            loadLocalPermissions();
            loadPunishments();
        }

        activeGrant = findNextGrant();
    }

    private void readDocument(Document document) {
        if (document.getString("name") != null) {
            name = document.getString("name");
        }

        address = document.getString("address");
        addresses = new CopyOnWriteArrayList<>(getStringList(document, "addresses"));
        lastServer = document.getString("lastServer");

        String tagName = document.getString("tag");
        tag = tagName != null && Tag.doesTagExist(tagName) ? Tag.getByName(tagName) : null;

        whitelisted = document.getBoolean("whitelisted", false);
        ipWhitelisted = document.getBoolean("ipWhitelisted", false);
        staffChatEnabled = document.getBoolean("staffChatEnabled", false);
        adminChatEnabled = document.getBoolean("adminChatEnabled", false);
        notificationsDisabled = document.getBoolean("notificationsDisabled", false);
        pin = document.getLong("pin");

        permissions = new CopyOnWriteArrayList<>(getStringList(document, "permissions"));
        readGrants(getStringList(document, "grants"));
    }

    private void readGrants(List<String> serializedGrants) {
        List<Grant> loadedGrants = new CopyOnWriteArrayList<>();
        List<String> loadedUnresolved = new ArrayList<>();
        for (String string : serializedGrants) {
            Grant grant = null;
            try {
                grant = Grant.deserialize(string);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (grant == null || grant.getRank() == null) {
                loadedUnresolved.add(string);
            } else {
                loadedGrants.add(grant);
            }
        }
        grants = loadedGrants;
        unresolvedGrants = loadedUnresolved;
    }

    @SuppressWarnings("unchecked")
    private static List<String> getStringList(Document document, String key) {
        List<String> list = document.get(key, List.class);
        return list == null ? new ArrayList<>() : list;
    }

    private void loadLocalPermissions() {
        List<String> loaded = new CopyOnWriteArrayList<>();
        JsonConfig permissionsConfig = IUtils.getInstance().getPermissionsConfig();

        synchronized (permissionsConfig) {
            if (permissionsConfig.has("users")) {
                JsonObject users = permissionsConfig.getJsonObject("users");

                if (users.has(uuid.toString())) {
                    users.get(uuid.toString()).getAsJsonArray().forEach(permission -> loaded.add(permission.getAsString()));
                }
            }
        }

        localPermissions = loaded;
    }

    private void loadPunishments() {
        IUtils instance = IUtils.getInstance();
        Bson filter = Filters.eq("playerUUID", uuid.toString());
        // Newest first, so an active entry is at index 0 of its history.
        Bson order = Sorts.orderBy(Sorts.descending("date"), Sorts.descending("id"));

        Integer banId = instance.getBanManager().getActiveBanID(uuid);
        Ban ban = banId == null ? null : Ban.getById(banId);
        activeBan = ban != null && ban.isLoaded() ? ban : null;

        Integer muteId = instance.getMuteManager().getActiveMuteID(uuid);
        Mute mute = muteId == null ? null : Mute.getById(muteId);
        activeMute = mute != null && mute.isLoaded() ? mute : null;

        Integer blacklistId = instance.getBlacklistManager().getActiveBlacklistID(uuid);
        Blacklist blacklist = blacklistId == null ? null : Blacklist.getById(blacklistId);
        activeBlacklist = blacklist != null && blacklist.isLoaded() ? blacklist : null;

        List<Ban> loadedBans = new ArrayList<>();
        for (Document document : IMongo.getAllBans().find(filter).sort(order)) {
            loadedBans.add(Ban.getById(document.getInteger("id")));
        }
        bans = loadedBans;

        List<Mute> loadedMutes = new ArrayList<>();
        for (Document document : IMongo.getAllMutes().find(filter).sort(order)) {
            loadedMutes.add(Mute.getById(document.getInteger("id")));
        }
        mutes = loadedMutes;

        List<Blacklist> loadedBlacklists = new ArrayList<>();
        for (Document document : IMongo.getAllBlacklists().find(filter).sort(order)) {
            loadedBlacklists.add(Blacklist.getById(document.getInteger("id")));
        }
        blacklists = loadedBlacklists;

        List<Warn> loadedWarns = new ArrayList<>();
        for (Document document : IMongo.getWarns().find(filter).sort(order)) {
            loadedWarns.add(Warn.getById(document.getInteger("id")));
        }
        warns = loadedWarns;

        List<Strike> loadedStrikes = new ArrayList<>();
        for (Document document : IMongo.getStrikes().find(filter).sort(order)) {
            loadedStrikes.add(Strike.getById(document.getInteger("id")));
        }
        strikes = loadedStrikes;
    }

    /**
     * Writes the whole record, then tells every server to reload it.
     */
    public void save() {
        write();

        IUtils.getInstance().getPublisher().write(Payload.USER_UPDATE, new JsonBuilder()
                .add("uuid", uuid.toString())
                .build());
    }

    /**
     * Sets one field of the stored record right away. A record that does not exist yet is written
     * in full first.
     */
    public synchronized void save(String key, Object value) {
        Bson filter = Filters.eq("uuid", uuid.toString());

        if (IMongo.getPlayers().updateOne(filter, Updates.set(key, value)).getMatchedCount() == 0) {
            write();
            IMongo.getPlayers().updateOne(filter, Updates.set(key, value));
        }

        if (lastDocument != null) {
            lastDocument.put(key, value);
        }
    }

    /**
     * Upserts the player document by uuid and stores the local permissions. The rank fields follow
     * the grant that would be active now; a user left without one gets a default grant.
     */
    private synchronized void write() {
        Grant current = findNextGrantOrDefault();

        Document document = new Document("uuid", uuid.toString());
        document.append("name", name);
        document.append("address", address);
        document.append("addresses", new ArrayList<>(addresses));
        document.append("lastServer", lastServer);
        document.append("tag", tag == null ? null : tag.getName());
        document.append("whitelisted", whitelisted);
        document.append("ipWhitelisted", ipWhitelisted);
        document.append("staffChatEnabled", staffChatEnabled);
        document.append("adminChatEnabled", adminChatEnabled);
        document.append("notificationsDisabled", notificationsDisabled);
        document.append("pin", pin);
        document.append("permissions", new ArrayList<>(permissions));
        document.append("grants", serializeGrants());
        // rankDuration is in milliseconds (-1 = permanent), as RankMembersMenu reads it.
        document.append("rankName", current.getRank().getName());
        document.append("rankDuration", current.getDuration() == -1 ? -1L : current.getDuration() * 1000L);
        document.append("rankAddedAt", current.getAddedAt());

        IMongo.getPlayers().replaceOne(Filters.eq("uuid", uuid.toString()), document, new ReplaceOptions().upsert(true));
        lastDocument = document;

        saveLocalPermissions();
    }

    private List<String> serializeGrants() {
        List<String> serializedGrants = new ArrayList<>();
        grants.forEach(grant -> serializedGrants.add(grant.serialize()));
        serializedGrants.addAll(unresolvedGrants);
        return serializedGrants;
    }

    private void saveLocalPermissions() {
        JsonConfig permissionsConfig = IUtils.getInstance().getPermissionsConfig();

        JsonArray current = new JsonArray();
        localPermissions.forEach(current::add);

        synchronized (permissionsConfig) {
            JsonObject users = permissionsConfig.has("users") ? permissionsConfig.getJsonObject("users") : new JsonObject();

            // The file is only written when this user's entry actually changes. Users without
            // local permissions get no entry.
            JsonArray stored = users.has(uuid.toString()) ? users.get(uuid.toString()).getAsJsonArray() : new JsonArray();
            if (stored.equals(current)) {
                return;
            }

            users.remove(uuid.toString());
            if (current.size() > 0) {
                users.add(uuid.toString(), current);
            }
            permissionsConfig.set("users", users);

            try {
                permissionsConfig.save();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * Name and address
     */

    public String getColoredName() {
        return getRank().getColor() + (name == null ? uuid.toString() : name);
    }

    /**
     * Takes the raw address and stores its hash, the form UserListener compares with.
     */
    public void setAddress(String address) {
        this.address = address == null ? null : UserListener.getHashedIp(address);
    }

    public void addAddress(String address) {
        if (address == null) {
            return;
        }

        String hashed = UserListener.getHashedIp(address);
        if (hashed != null && !addresses.contains(hashed)) {
            addresses.add(hashed);
        }
    }

    /**
     * Records every other stored player who shares one of this user's addresses as an alt.
     */
    public void checkAlts() {
        List<String> known = new ArrayList<>(addresses);
        if (address != null && !known.contains(address)) {
            known.add(address);
        }

        if (known.isEmpty()) {
            return;
        }

        Bson filter = Filters.and(
                Filters.ne("uuid", uuid.toString()),
                Filters.or(Filters.in("addresses", known), Filters.in("address", known)));

        for (Document document : IMongo.getPlayers().find(filter)) {
            IMongo.savePlayerAlt(uuid, UUID.fromString(document.getString("uuid")));
        }
    }

    public List<UUID> getAlts() {
        return IMongo.getPlayerAlts(uuid);
    }

    /*
     * Rank, grants and permissions
     */

    /**
     * The rank of the active grant, or the default rank. Never null.
     */
    public Rank getRank() {
        Grant grant = activeGrant;
        if (grant != null && grant.getRank() != null) {
            return grant.getRank();
        }

        return Rank.getDefaultRank();
    }

    public boolean hasRank(Rank rank) {
        for (Grant grant : grants) {
            if (!grant.isRemoved() && !grant.isExpired() && grant.getRank().getName().equalsIgnoreCase(rank.getName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Stores the grant at once, then announces it, then posts the log entry.
     */
    public void addGrant(Grant grant) {
        synchronized (this) {
            grants.add(grant);
            write();
        }

        IUtils.getInstance().getPublisher().write(Payload.GRANT_ADD, new JsonBuilder()
                .add("uuid", uuid.toString())
                .add("rank", grant.getRank().getName())
                .add("duration", grant.getDuration())
                .add("reason", grant.getAddedReason())
                .build());

        String targetName = name;
        IUtils.getInstance().getExecutorService().execute(() ->
                DiscordLogger.logRank(grant.getAddedBy(), targetName, grant.getRank().getName(), grant.getDuration()));
    }

    /**
     * Marks every lapsed grant removed, stores them and announces each one.
     */
    public void checkGrants() {
        List<Grant> expired = new ArrayList<>();
        String reason = IUtils.getInstance().getIMessages().get("Automatic-Reasons.Expired-Grant");

        synchronized (this) {
            for (Grant grant : grants) {
                if (!grant.isRemoved() && grant.isExpired()) {
                    grant.setRemovedAt(grant.getEnd());
                    grant.setRemovedBy(IUtils.getInstance().getIMessages().get("Executor-Names.Console"));
                    grant.setRemovedReason(reason);
                    expired.add(grant);
                }
            }

            if (expired.isEmpty()) {
                return;
            }

            write();
        }

        for (Grant grant : expired) {
            IUtils.getInstance().getPublisher().write(Payload.GRANT_EXPIRE, new JsonBuilder()
                    .add("uuid", uuid.toString())
                    .add("rank", grant.getRank().getName())
                    .add("reason", reason)
                    .build());
        }
    }

    /**
     * Makes the highest-weight grant that is neither removed nor expired the active one. With none
     * left, a permanent grant of the default rank is added and becomes active.
     */
    public synchronized void activateNextGrant() {
        Grant next = findNextGrant();
        Grant previous = activeGrant;

        if (next == null) {
            write();
            next = findNextGrant();
        } else if (next != previous) {
            // The stored rank fields follow the grant that is active now.
            write();
        }

        activeGrant = next;
    }

    /**
     * Ties in weight go to the grant added last.
     */
    private Grant findNextGrant() {
        Grant next = null;
        for (Grant grant : grants) {
            if (grant.isRemoved() || grant.isExpired()) {
                continue;
            }

            if (next == null
                    || grant.getRank().getWeight() > next.getRank().getWeight()
                    || (grant.getRank().getWeight() == next.getRank().getWeight() && grant.getAddedAt() >= next.getAddedAt())) {
                next = grant;
            }
        }
        return next;
    }

    private Grant findNextGrantOrDefault() {
        Grant next = findNextGrant();
        if (next != null) {
            return next;
        }

        Grant grant = new Grant(uuid, Rank.getDefaultRank(),
                IUtils.getInstance().getIMessages().get("Executor-Names.Console"),
                System.currentTimeMillis(),
                IUtils.getInstance().getIMessages().get("Automatic-Reasons.Default-Grant"),
                -1L);
        grants.add(grant);
        return grant;
    }

    /**
     * Gives the online player the rank's permissions (inherited ones included), the user's own and
     * the local ones through one attachment, replacing the previous one. Runs on the main thread;
     * does nothing while the player is offline here.
     */
    public void setupPermissions() {
        IUtils instance = IUtils.getInstance();
        if (instance == null) {
            return;
        }

        if (!Bukkit.isPrimaryThread()) {
            Bukkit.getScheduler().runTask(instance, this::setupPermissions);
            return;
        }

        PermissionAttachment old = attachments.remove(uuid);
        if (old != null) {
            old.remove();
        }

        Player player = Bukkit.getPlayer(uuid);
        if (player == null) {
            return;
        }

        PermissionAttachment attachment = player.addAttachment(instance);
        List<String> all = new ArrayList<>(getRank().getAllPermissions());
        all.addAll(permissions);
        all.addAll(localPermissions);

        // A leading "-" takes a permission away.
        for (String permission : all) {
            if (permission.startsWith("-")) {
                attachment.setPermission(permission.substring(1), false);
            } else {
                attachment.setPermission(permission, true);
            }
        }

        attachments.put(uuid, attachment);
        player.recalculatePermissions();
    }

    /**
     * Permission changes apply to the online player at once and are stored by save().
     */
    public void addPermission(String permission) {
        permissions.add(permission);
        setupPermissions();
    }

    public void removePermission(String permission) {
        permissions.remove(permission);
        setupPermissions();
    }

    public void addLocalPermission(String permission) {
        localPermissions.add(permission);
        setupPermissions();
    }

    public void removeLocalPermission(String permission) {
        localPermissions.remove(permission);
        setupPermissions();
    }

    /**
     * Players at or above the owner weight may act on anyone. Everyone else needs a strictly
     * higher rank weight than the target.
     */
    public boolean canInteractWith(User target) {
        int weight = getRank().getWeight();
        if (weight >= IConfig.OWNER_WEIGHT) {
            return true;
        }

        return weight > target.getRank().getWeight();
    }

    /*
     * Punishments
     */

    /**
     * The number of bans this user has issued.
     */
    public int getBanCount() {
        return (int) IMongo.getAllBans().countDocuments(Filters.eq("executor", uuid.toString()));
    }

    /**
     * seconds == -1 bans permanently. The ban is stored before BAN goes out, so every server reads
     * it back when it reloads the user.
     */
    public void ban(String executor, long seconds, String reason, boolean silent) {
        boolean finalSilent = silent || Boolean.TRUE.equals(IConfig.SILENT_BANS);
        IUtils instance = IUtils.getInstance();

        synchronized (this) {
            int id = instance.getBanManager().getNextBanID();
            long end = seconds == -1 ? -1L : System.currentTimeMillis() + seconds * 1000L;

            instance.getBanManager().addBan(id, uuid, name, address, executor, seconds, end, reason);
            activate(IMongo.getActiveBans(), id);
        }

        instance.getPublisher().write(Payload.BAN, new JsonBuilder()
                .add("targetUUID", uuid.toString())
                .add("silent", finalSilent)
                .add("duration", seconds)
                .add("executor", executor)
                .build());

        String targetName = name;
        instance.getExecutorService().execute(() -> DiscordLogger.logBan(executor, targetName, seconds, reason, finalSilent));
    }

    /**
     * Lifts the active ban, if any. announce sends UNBAN and the log entry; a ban lifted by another
     * server in the meantime is not announced twice.
     */
    public void unban(String executor, String reason, boolean announce, boolean silent) {
        boolean finalSilent = silent || Boolean.TRUE.equals(IConfig.SILENT_BANS);
        IUtils instance = IUtils.getInstance();

        if (lift(IMongo.getActiveBans(), () -> instance.getBanManager().getActiveBanID(uuid),
                id -> instance.getBanManager().setUnbanned(id, executor, reason)) && announce) {
            announce(Payload.UNBAN, executor, reason, finalSilent);

            String targetName = name;
            instance.getExecutorService().execute(() -> DiscordLogger.logUnban(executor, targetName, reason, finalSilent));
        }
    }

    public void mute(String executor, long seconds, String reason, boolean silent) {
        boolean finalSilent = silent || Boolean.TRUE.equals(IConfig.SILENT_MUTES);
        IUtils instance = IUtils.getInstance();

        synchronized (this) {
            int id = instance.getMuteManager().getNextMuteID();
            long end = seconds == -1 ? -1L : System.currentTimeMillis() + seconds * 1000L;

            instance.getMuteManager().addMute(id, uuid, name, address, executor, seconds, end, reason);
            activate(IMongo.getActiveMutes(), id);
        }

        instance.getPublisher().write(Payload.MUTE, new JsonBuilder()
                .add("targetUUID", uuid.toString())
                .add("silent", finalSilent)
                .add("duration", seconds)
                .add("executor", executor)
                .build());

        String targetName = name;
        instance.getExecutorService().execute(() -> DiscordLogger.logMute(executor, targetName, seconds, reason, finalSilent));
    }

    public void unmute(String executor, String reason, boolean announce, boolean silent) {
        boolean finalSilent = silent || Boolean.TRUE.equals(IConfig.SILENT_MUTES);
        IUtils instance = IUtils.getInstance();

        if (lift(IMongo.getActiveMutes(), () -> instance.getMuteManager().getActiveMuteID(uuid),
                id -> instance.getMuteManager().setUnmuted(id, executor, reason)) && announce) {
            announce(Payload.UNMUTE, executor, reason, finalSilent);

            String targetName = name;
            instance.getExecutorService().execute(() -> DiscordLogger.logUnmute(executor, targetName, reason, finalSilent));
        }
    }

    public void blacklist(String executor, String reason, boolean silent) {
        boolean finalSilent = silent || Boolean.TRUE.equals(IConfig.SILENT_BLACKLISTS);
        IUtils instance = IUtils.getInstance();

        synchronized (this) {
            int id = instance.getBlacklistManager().getNextBlacklistID();

            instance.getBlacklistManager().addBlacklist(id, uuid, name, address, executor, reason);
            activate(IMongo.getActiveBlacklists(), id);
        }

        instance.getPublisher().write(Payload.BLACKLIST, new JsonBuilder()
                .add("targetUUID", uuid.toString())
                .add("silent", finalSilent)
                .add("executor", executor)
                .build());

        String targetName = name;
        instance.getExecutorService().execute(() -> DiscordLogger.logBlacklist(executor, targetName, reason, finalSilent));
    }

    public void unblacklist(String executor, String reason, boolean announce, boolean silent) {
        boolean finalSilent = silent || Boolean.TRUE.equals(IConfig.SILENT_BLACKLISTS);
        IUtils instance = IUtils.getInstance();

        if (lift(IMongo.getActiveBlacklists(), () -> instance.getBlacklistManager().getActiveBlacklistID(uuid),
                id -> instance.getBlacklistManager().setUnblacklisted(id, executor, reason)) && announce) {
            announce(Payload.UNBLACKLIST, executor, reason, finalSilent);

            String targetName = name;
            instance.getExecutorService().execute(() -> DiscordLogger.logUnblacklist(executor, targetName, reason, finalSilent));
        }
    }

    public void warn(String executor, String reason, boolean silent) {
        boolean finalSilent = silent || Boolean.TRUE.equals(IConfig.SILENT_WARNS);
        IUtils instance = IUtils.getInstance();
        int id;

        synchronized (this) {
            id = instance.getWarnManager().getNextWarnID();
            IMongo.getWarns().insertOne(noteDocument(id, executor, reason));

            loadPunishments();
        }

        instance.getPublisher().write(Payload.WARN, new JsonBuilder()
                .add("targetUUID", uuid.toString())
                .add("silent", finalSilent)
                .add("id", id)
                .add("executor", executor)
                .build());

        String targetName = name;
        instance.getExecutorService().execute(() -> DiscordLogger.logWarn(executor, targetName, reason, finalSilent));
    }

    public void strike(String executor, String reason, boolean silent) {
        boolean finalSilent = silent || Boolean.TRUE.equals(IConfig.SILENT_STRIKES);
        IUtils instance = IUtils.getInstance();
        int id;

        synchronized (this) {
            id = instance.getStrikeManager().getNextStrikeID();
            IMongo.getStrikes().insertOne(noteDocument(id, executor, reason));

            loadPunishments();
        }

        instance.getPublisher().write(Payload.STRIKE, new JsonBuilder()
                .add("targetUUID", uuid.toString())
                .add("silent", finalSilent)
                .add("id", id)
                .add("executor", executor)
                .build());

        String targetName = name;
        instance.getExecutorService().execute(() -> DiscordLogger.logStrike(executor, targetName, reason, finalSilent));
    }

    /**
     * Kicks the player from this server, then announces it. executorName is a name, not a uuid.
     */
    public void kick(String executorName, String reason, boolean silent) {
        boolean finalSilent = silent || Boolean.TRUE.equals(IConfig.SILENT_KICKS);
        IUtils instance = IUtils.getInstance();

        Player player = Bukkit.getPlayer(uuid);
        if (player != null) {
            String message = instance.getIMessages().get("Kick.Kick").replaceAll("%reason%", reason);

            if (Bukkit.isPrimaryThread()) {
                player.kickPlayer(message);
            } else {
                Bukkit.getScheduler().runTask(instance, () -> player.kickPlayer(message));
            }
        }

        announce(Payload.KICK, executorName, reason, finalSilent);

        String targetName = name;
        instance.getExecutorService().execute(() -> DiscordLogger.logKick(executorName, targetName, reason, finalSilent));
    }

    /**
     * Makes id the player's one entry of an active-ban, -mute or -blacklist collection.
     */
    private void activate(MongoCollection<Document> active, int id) {
        active.deleteMany(Filters.eq("playerUUID", uuid.toString()));
        active.insertOne(new Document("id", id).append("playerUUID", uuid.toString()).append("playerName", name));

        loadPunishments();
    }

    /**
     * Deletes the active entry and marks it lifted. False when there was none, or another server
     * lifted it first, so a lift is not announced twice.
     */
    private synchronized boolean lift(MongoCollection<Document> active, Supplier<Integer> activeId, Consumer<Integer> markLifted) {
        Integer id = activeId.get();
        boolean lifted = id != null && active.deleteMany(Filters.eq("id", id)).getDeletedCount() > 0;

        if (lifted) {
            markLifted.accept(id);
        }

        loadPunishments();
        return lifted;
    }

    /**
     * The payload of a kick or a lift.
     */
    private void announce(Payload payload, String executor, String reason, boolean silent) {
        IUtils.getInstance().getPublisher().write(payload, new JsonBuilder()
                .add("targetUUID", uuid.toString())
                .add("silent", silent)
                .add("reason", reason)
                .add("executor", executor)
                .build());
    }

    /**
     * A warn or strike entry, not yet shown to the player.
     */
    private Document noteDocument(int id, String executor, String reason) {
        Document document = new Document("id", id);
        document.append("playerName", name);
        document.append("playerUUID", uuid.toString());
        document.append("executor", executor);
        document.append("reason", reason);
        document.append("date", System.currentTimeMillis());
        document.append("messaged", false);
        return document;
    }

    /*
     * Staff mode and freeze
     */

    public boolean isStaffMode() {
        return staffMode.isEnabled();
    }

    public boolean isVanished() {
        return staffMode.isVanished();
    }

    public boolean isFrozen() {
        return freezeType != null;
    }
}
