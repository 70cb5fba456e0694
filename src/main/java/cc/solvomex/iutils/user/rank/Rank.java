/*
 * Keeps ranks in a static in-memory cache backed by a MongoDB ranks collection, with each rank's
 * local permissions stored separately in the plugin's permissions JSON config under the rank name.
 * getByName is the entry point: it returns a cached rank or constructs one, and the constructor's
 * load either reads the stored document or inserts a default one, then caches the rank. Edits made
 * through setters and add/remove methods stay in memory until save writes both stores and
 * publishes an update payload. Inheritance is held twice, as stored names and as resolved Rank
 * objects, and refreshRankCache rebuilds the cache and relinks the resolved lists.
 */
package cc.solvomex.iutils.user.rank;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.JsonBuilder;
import cc.solvomex.iutils.utils.JsonConfig;
import cc.solvomex.iutils.utils.Payload;
import cc.solvomex.iutils.utils.mongodb.IMongo;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mongodb.client.FindIterable;
import com.mongodb.client.model.Filters;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.Getter;
import lombok.Setter;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.bukkit.DyeColor;

/*
    This class represents a rank
    You can get existing ranks from the ranks list or create a new one
 */
@Getter
public class Rank implements Comparable<Rank> {

    /**
     * Shared cache of loaded ranks; load appends to it and refreshRankCache swaps in a new list.
     * Lookups match by case-insensitive name, not by identity.
     */
    @Getter
    private static List<Rank> ranks = new ArrayList<>();

    @Setter
    private String name;
    @Setter
    private String prefix;

    @Setter
    private String suffix;
    @Setter
    private String color;
    @Setter
    private String chatColor;

    @Setter
    private int weight;
    /**
     * Has no Lombok setter; setDefaultRank is the only way to set it, and that call also clears
     * the flag on a stored document.
     */
    private boolean defaultRank;

    /**
     * Persisted in the Mongo document, while localPermissions below live only in the permissions
     * config file under this rank's name.
     */
    @Getter
    private List<String> permissions;
    @Getter
    private List<String> localPermissions;

    /**
     * Names as stored, kept even when the rank they name is not cached; inherits holds only the
     * ones that resolved to a cached Rank.
     */
    @Getter
    private List<String> inheritNames;
    @Getter
    private List<Rank> inherits;

    @Getter
    private boolean loaded;

    // The stored document's _id, so save() and delete() still find it after setName.
    private Object id;

    /**
     * Loading runs at once, so constructing a Rank for an unknown name inserts a new document into
     * the collection and adds the rank to the cache.
     */
    public Rank(String name) {
        this.name = name;
        this.loaded = false;
        load();
    }

    public void load() {

        // Matching on nameLowerCase makes the lookup case-insensitive. The name read below then
        // replaces the requested spelling with the stored one.
        Document document = IMongo.getRanks().find(Filters.eq("nameLowerCase", name.toLowerCase())).first();

        if (document != null) {
            //Load data from the database
            name = document.getString("name");
            prefix = document.getString("prefix");
            suffix = document.getString("suffix");
            color = document.getString("color");
            chatColor = document.getString("chatColor");
            weight = document.getInteger("weight");
            defaultRank = document.getBoolean("defaultRank");
            permissions = document.get("permissions", ArrayList.class);
            inheritNames = document.get("inherits", ArrayList.class);
            // Local permissions start empty and are filled only from the config's ranks object,
            // keyed by the stored name just read rather than the requested spelling.
            localPermissions = new CopyOnWriteArrayList<>();

            JsonConfig permissionsConfig = IUtils.getInstance().getPermissionsConfig();

            if (permissionsConfig.has("ranks")) {
                JsonObject ranks = permissionsConfig.getJsonObject("ranks");

                // Gson key lookup is exact, so the config key must match the stored name's case; a
                // rank with no entry has no local permissions.
                if (ranks.has(name)) {
                    JsonArray permissions = ranks.get(name).getAsJsonArray();
                    permissions.forEach(permission -> localPermissions.add(permission.getAsString()));
                }
            }

            // Only ranks already in the cache get resolved here; refreshRankCache links the rest
            // once every rank is loaded. A missing parent drops out of inherits but stays in
            // inheritNames, so save() still writes it back.
            inherits = new CopyOnWriteArrayList<>();
            inheritNames.forEach(inherit -> {
                if (doesRankExist(inherit)) {
                    inherits.add(Rank.getByName(inherit));
                }
            });

            loaded = true;
            ranks.add(this);
        } else {
            //Create a new entry
            prefix = "&f";
            suffix = "";
            color = "&f";
            chatColor = "&f";
            weight = 0;
            defaultRank = false;
            permissions = new CopyOnWriteArrayList<>();
            localPermissions = new CopyOnWriteArrayList<>();
            inheritNames = new CopyOnWriteArrayList<>();
            inherits = new CopyOnWriteArrayList<>();

            document = new Document("name", name);
            document.append("nameLowerCase", name.toLowerCase());
            document.append("prefix", prefix);
            document.append("suffix", suffix);
            document.append("color", color);
            document.append("chatColor", chatColor);
            document.append("weight", weight);
            document.append("defaultRank", defaultRank);
            document.append("permissions", permissions);
            document.append("inherits", inheritNames);

            IMongo.getRanks().insertOne(document);
            loaded = true;
            ranks.add(this);
        }
        // Both branches reach this with a document: the found one, or the inserted one, which the
        // Mongo driver gives a generated _id on insertOne when it has none.
        id = document.get("_id");
    }

    public void save() {
        // Rebuilds the whole document from the current fields, so every stored field is
        // overwritten, including nameLowerCase for a renamed rank.
        Document document = new Document("name", name);
        document.append("nameLowerCase", name.toLowerCase());
        document.append("prefix", prefix);
        document.append("suffix", suffix);
        document.append("color", color);
        document.append("chatColor", chatColor);
        document.append("weight", weight);
        document.append("defaultRank", defaultRank);
        document.append("permissions", permissions);
        document.append("inherits", inheritNames);

        JsonConfig permissionsConfig = IUtils.getInstance().getPermissionsConfig();

        JsonArray localPermission = new JsonArray();
        localPermissions.forEach(localPermission::add);

        // Starts from the existing ranks object when the config has one, so other ranks' entries
        // are kept and only this name's array is replaced; an empty local list still writes an
        // empty array.
        JsonObject ranks = new JsonObject();

        if (permissionsConfig.has("ranks")) {
            ranks = permissionsConfig.getJsonObject("ranks");
        }

        if (ranks.has(name)) {
            ranks.remove(name);
        }

        ranks.add(name, localPermission);
        permissionsConfig.set("ranks", ranks);

        try {
            permissionsConfig.save();
        } catch (IOException e) {
            // A failed config write is only printed; the Mongo replace and the update payload
            // still go out.
            e.printStackTrace();
        }

        // This replace matches the stored document's _id, so a rename is written too.
        IMongo.getRanks().findOneAndReplace(Filters.eq("_id", id), document);

        // Publishes a RANK_UPDATE payload with an empty body, so receivers learn only that some
        // rank changed.
        refresh();
    }

    public void delete() {
        // Walks every player document, loading each User by its uuid field, dropping grants whose
        // rank name equals this one exactly (case-sensitive), then saving that user.
        FindIterable<Document> players = IMongo.getPlayers().find();
        for (Document next : players) {
            User playerData = User.getByUUID(UUID.fromString(next.getString("uuid")));
            playerData.getGrants().removeIf(grant -> grant.getRank().getName().equals(name));
            playerData.save();
        }

        // Looked up by the _id captured in load, so the document is found even after a rename; if
        // it is already gone nothing is deleted and no payload is sent, though player grants were
        // already stripped.
        Document document = IMongo.getRanks().find(Filters.eq("_id", id)).first();
        if (document == null) {
            return;
        }

        IMongo.getRanks().deleteOne(document);
        IUtils.getInstance().getPublisher().write(Payload.RANK_DELETE, new JsonBuilder()
                .add("rank", name)
                .build());
    }

    /**
     * Swaps in a fresh empty list so each getByName below builds a new Rank from its document, then
     * links the inherits, whatever order the ranks are stored in. The static lookups are
     * synchronized with it, so none of them sees the cache half refilled.
     */
    public static synchronized void refreshRankCache() {
        ranks = new ArrayList<>();

        FindIterable<Document> ranks = IMongo.getRanks().find();
        for (Document document : ranks) {
            Rank.getByName(document.getString("name"));
        }

        // Rank.ranks is spelled out because the local ranks above shadows the static field.
        for (Rank rank : Rank.ranks) {
            rank.inherits = new CopyOnWriteArrayList<>();
            rank.inheritNames.stream().filter(Rank::doesRankExist).forEach(inherit -> rank.inherits.add(getByName(inherit)));
        }
    }

    public static synchronized Rank getByName(String name) {
        // Underscores count as spaces, so "Senior_Mod" matches a rank named "senior mod"; a miss
        // falls through to the constructor, which creates and stores the rank.
        name = name.replaceAll("_", " ");
        for (Rank rank : ranks) {
            if (rank.getName().equalsIgnoreCase(name)) {
                return rank;
            }
        }
        return new Rank(name);
    }

    public static synchronized Rank getDefaultRank() {
        for (Rank rank : ranks) {
            if (rank.isDefaultRank()) {
                return rank;
            }
        }

        // With no cached default, the rank named Member is fetched or created; setDefaultRank runs
        // before save so its clearing query cannot hit a true that save has just written on this
        // rank.
        Rank rank = Rank.getByName("Member");
        rank.setDefaultRank();
        rank.save();

        return rank;
    }

    public static synchronized List<Rank> getRanksSorted() {
        List<Rank> sortedRanks = new ArrayList<>(Rank.getRanks());
        // Sorts ascending by weight, then reverses for highest first: weights 10, 50, 0 come out
        // as 50, 10, 0. The list is a copy, so callers can reorder it without touching the cache.
        sortedRanks.sort(Comparator.comparingLong(Rank::getWeight));
        Collections.reverse(sortedRanks);
        return sortedRanks;
    }

    public static synchronized boolean doesRankExist(String name) {
        // Checks only the in-memory cache, never the database, with the same underscore-to-space
        // rule and a case-insensitive match.
        name = name.replaceAll("_", " ");

        List<String> rankNames = new ArrayList<>();
        Rank.getRanks().forEach(rank -> rankNames.add(rank.getName().toLowerCase()));

        return rankNames.contains(name.toLowerCase());
    }

    public void refresh() {
        //Send update packet
        IUtils.getInstance().getPublisher().write(Payload.RANK_UPDATE, new JsonBuilder().build());
    }

    public short getWoolColor() {
        short color = DyeColor.WHITE.getWoolData();

        // Strips & and the format codes l, o, n, m, k to leave the color code: "&a&l" becomes "a"
        // and maps to lime. A value leaving anything else, such as "&c&a" giving "ca", matches no
        // case and stays white.
        String colorString = this.color
                .replaceAll("&", "")
                .replaceAll("l", "")
                .replaceAll("o", "")
                .replaceAll("n", "")
                .replaceAll("m", "")
                .replaceAll("k", "");

        switch (colorString) {
            case "a":
                color = DyeColor.LIME.getWoolData();
                break;
            case "b":
                color = DyeColor.LIGHT_BLUE.getWoolData();
                break;
            case "c":
                color = DyeColor.RED.getWoolData();
                break;
            case "d":
                color = DyeColor.PINK.getWoolData();
                break;
            case "e":
                color = DyeColor.YELLOW.getWoolData();
                break;
            case "f":
                color = DyeColor.WHITE.getWoolData();
                break;
            case "0":
                color = DyeColor.BLACK.getWoolData();
                break;
            case "1":
                color = DyeColor.BLUE.getWoolData();
                break;
            case "2":
                color = DyeColor.GREEN.getWoolData();
                break;
            case "3":
                color = DyeColor.CYAN.getWoolData();
                break;
            case "4":
                color = DyeColor.RED.getWoolData();
                break;
            case "5":
                color = DyeColor.PURPLE.getWoolData();
                break;
            case "6":
                color = DyeColor.ORANGE.getWoolData();
                break;
            case "7":
                color = DyeColor.SILVER.getWoolData();
                break;
            case "8":
                color = DyeColor.GRAY.getWoolData();
                break;
            case "9":
                color = DyeColor.BLUE.getWoolData();
                break;
        }

        return color;
    }

    /**
     * Fields hold raw & codes; each colored getter translates on every call, while setters take
     * and store the untranslated form.
     */
    public String getPrefix() {
        return CC.translate(prefix);
    }

    public String getSuffix() {
        return CC.translate(suffix);
    }

    public String getColor() {
        return CC.translate(color);
    }

    public String getChatColor() {
        return CC.translate(chatColor);
    }

    public String getColoredName() {
        return CC.translate(color) + name;
    }

    public boolean isDefaultRank() {
        return defaultRank;
    }

    public List<String> getInheritPermissions() {
        List<String> permissions = new ArrayList<>();
        // Recurses through each resolved parent's getAllPermissions, so grandparents are included;
        // duplicates are kept.
        getInherits().forEach(inherit -> permissions.addAll(inherit.getAllPermissions()));
        return permissions;
    }

    public List<String> getAllPermissions() {
        List<String> permissions = new ArrayList<>();
        // Order is inherited, then this rank's stored permissions, then its local ones.
        permissions.addAll(getInheritPermissions());
        permissions.addAll(this.permissions);
        permissions.addAll(this.localPermissions);
        return permissions;
    }

    public void setDefaultRank() {
        defaultRank = true;
        // The flag is set in memory only; the query then clears defaultRank on the first stored
        // document still marked true, which may be this rank's own, so save must follow to persist
        // true here.
        Document document = IMongo.getRanks().find(Filters.eq("defaultRank", true)).first();
        if (document == null) {
            return;
        }

        Bson notDefault = new Document("defaultRank", false);
        Bson clearDefault = new Document("$set", notDefault);
        IMongo.getRanks().updateOne(document, clearDefault);
    }

    public void addInherit(Rank rank) {
        // Updates the persisted name list and the resolved list together; nothing is stored until
        // save.
        inheritNames.add(rank.getName());
        inherits.add(rank);
    }

    public void removeInherit(Rank rank) {
        inheritNames.remove(rank.getName());
        inherits.remove(rank);
    }

    public void addPermission(String permission) {
        permissions.add(permission);
    }

    public void removePermission(String permission) {
        permissions.remove(permission);
    }

    public void addLocalPermission(String permission) {
        localPermissions.add(permission);
    }

    public void removeLocalPermission(String permission) {
        localPermissions.remove(permission);
    }

    @Override
    public int compareTo(Rank rank) {
        // Orders ascending by weight, the opposite of getRanksSorted's highest-first list.
        return Integer.compare(weight, rank.weight);
    }

}
