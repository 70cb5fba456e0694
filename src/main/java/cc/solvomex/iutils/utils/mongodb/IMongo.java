/*
 * Opens one MongoDB connection from IConfig settings and keeps the database and every collection
 * the plugin uses in static fields, which the manager classes reach through the static getters.
 * The constructor fills all of these fields, so it must run before any getter or alt method is
 * used; until then they return null. It also links accounts as alts: savePlayerAlt records a pair
 * once, and getPlayerAlts reads the pairs in both directions through an iterable that is replaced
 * at most once a minute.
 */
package cc.solvomex.iutils.utils.mongodb;

import cc.solvomex.iutils.utils.IConfig;

import com.mongodb.MongoClient;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Indexes;

import static com.mongodb.client.model.Filters.eq;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.bson.Document;

public class IMongo {

    private static MongoClient mongoClient;
    private static MongoDatabase mongoDatabase;

    private static MongoCollection<Document> players;
    private static MongoCollection<Document> reports;
    private static MongoCollection<Document> ranks;
    private static MongoCollection<Document> alts;
    private static MongoCollection<Document> discord;
    private static MongoCollection<Document> strikes;
    private static MongoCollection<Document> warns;
    private static MongoCollection<Document> activeBans;
    private static MongoCollection<Document> allBans;
    private static MongoCollection<Document> activeBlacklists;
    private static MongoCollection<Document> allBlacklists;
    private static MongoCollection<Document> activeMutes;
    private static MongoCollection<Document> allMutes;
    private static MongoCollection<Document> tags;

    /**
     * Shared by every getPlayerAlts call; lastUpdate holds the time in milliseconds when it was
     * last replaced.
     */
    private static FindIterable<Document> altsCache;
    private static long lastUpdate;

    public IMongo() {
        // With auth on, the credential is checked against the configured database, while the data
        // itself is always read from the database named iUtils.
        if (IConfig.MONGO_AUTH) {
            MongoCredential credential = MongoCredential.createCredential(IConfig.MONGO_USERNAME, IConfig.MONGO_DATABASE, IConfig.MONGO_PASSWORD.toCharArray());
            mongoClient = new MongoClient(new ServerAddress(IConfig.MONGO_HOST, IConfig.MONGO_PORT), Arrays.asList(credential));
        } else {
            mongoClient = new MongoClient(IConfig.MONGO_HOST, IConfig.MONGO_PORT);
        }

        mongoDatabase = mongoClient.getDatabase("iUtils");

        players = mongoDatabase.getCollection("players");
        // Indexes are requested on every start; the server accepts a request for an index that
        // already exists with the same keys, so a restart does not fail here.
        players.createIndex(Indexes.ascending("uuid"));

        reports = mongoDatabase.getCollection("reports");

        ranks = mongoDatabase.getCollection("ranks");

        alts = mongoDatabase.getCollection("alts");
        // Compound index on uuid then alt, which fits the exact pair lookup in savePlayerAlt.
        alts.createIndex(Indexes.ascending("uuid", "alt"));

        discord = mongoDatabase.getCollection("discord");
        discord.createIndex(Indexes.ascending("uuid", "discordID"));

        strikes = mongoDatabase.getCollection("strikes");
        strikes.createIndex(Indexes.ascending("id"));

        warns = mongoDatabase.getCollection("warns");
        warns.createIndex(Indexes.ascending("id"));

        activeBans = mongoDatabase.getCollection("activeBans");
        activeBans.createIndex(Indexes.ascending("id"));

        allBans = mongoDatabase.getCollection("allBans");
        allBans.createIndex(Indexes.ascending("id"));

        activeBlacklists = mongoDatabase.getCollection("activeBlacklists");
        activeBlacklists.createIndex(Indexes.ascending("id"));

        allBlacklists = mongoDatabase.getCollection("allBlacklists");
        allBlacklists.createIndex(Indexes.ascending("id"));

        activeMutes = mongoDatabase.getCollection("activeMutes");
        activeMutes.createIndex(Indexes.ascending("id"));

        allMutes = mongoDatabase.getCollection("allMutes");
        allMutes.createIndex(Indexes.ascending("id"));

        tags = mongoDatabase.getCollection("tags");
    }

    /**
     * Returns every account linked to the given one, whether it appears as uuid or as alt in a
     * stored pair, without duplicates; a uuid with no pairs gives an empty list.
     */
    public static List<UUID> getPlayerAlts(UUID uuid) {
        if (altsCache == null) {
            altsCache = alts.find();
            lastUpdate = System.currentTimeMillis();
        }

        // Replaces the iterable once a minute has passed; at exactly 60000 ms since lastUpdate the
        // refresh already happens.
        if (System.currentTimeMillis() - lastUpdate >= TimeUnit.MINUTES.toMillis(1L)) {
            altsCache = alts.find();
            lastUpdate = System.currentTimeMillis();
        }

        List<UUID> playerAlts = new ArrayList<>();

        // filter sets the query on the shared iterable, so the second loop's filter replaces this
        // one rather than adding to it, and each loop runs its own query when iterated.
        for (Document document : altsCache.filter(eq("uuid", uuid.toString()))) {
            UUID alt = UUID.fromString(document.getString("alt"));
            // An account linked in both directions appears only once because of this check.
            if (!playerAlts.contains(alt)) playerAlts.add(alt);
        }

        for (Document document : altsCache.filter(eq("alt", uuid.toString()))) {
            UUID alt = UUID.fromString(document.getString("uuid"));
            if (!playerAlts.contains(alt)) playerAlts.add(alt);
        }

        return playerAlts;
    }

    /**
     * Inserts the pair only when the same uuid and alt pair is not already stored; the reversed
     * pair counts as a different one, and getPlayerAlts reads both directions anyway.
     */
    public static void savePlayerAlt(UUID uuid, UUID alt) {
        Document document = new Document("uuid", uuid.toString());
        document.append("alt", alt.toString());

        Document found = alts.find(document).first();

        if (found == null) {
            alts.insertOne(document);
        }
    }

    public static MongoClient getMongoClient() {
        return mongoClient;
    }

    public static MongoDatabase getMongoDatabase() {
        return mongoDatabase;
    }

    public static MongoCollection<Document> getPlayers() {
        return players;
    }

    public static MongoCollection<Document> getReports() {
        return reports;
    }

    public static MongoCollection<Document> getRanks() {
        return ranks;
    }

    public static MongoCollection<Document> getAlts() {
        return alts;
    }

    public static MongoCollection<Document> getDiscord() {
        return discord;
    }

    public static MongoCollection<Document> getStrikes() {
        return strikes;
    }

    public static MongoCollection<Document> getWarns() {
        return warns;
    }

    public static MongoCollection<Document> getActiveBans() {
        return activeBans;
    }

    public static MongoCollection<Document> getAllBans() {
        return allBans;
    }

    public static MongoCollection<Document> getActiveBlacklists() {
        return activeBlacklists;
    }

    public static MongoCollection<Document> getAllBlacklists() {
        return allBlacklists;
    }

    public static MongoCollection<Document> getActiveMutes() {
        return activeMutes;
    }

    public static MongoCollection<Document> getAllMutes() {
        return allMutes;
    }

    public static MongoCollection<Document> getTags() {
        return tags;
    }
}
