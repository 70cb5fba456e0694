package cc.solvomex.iutils.punishments;

import cc.solvomex.iutils.RunningPlugin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Sorts;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;

import static org.junit.jupiter.api.Assertions.assertFalse;

/**
 * What the punishment tests share. Every player joins from an address of its own (10.55.x.y)
 * unless a test wants alts, so no account of another test is taken for an alt.
 */
final class Punish {

    static final RunningPlugin RUN = RunningPlugin.get();
    static final String RANK = "PStaffRank";
    private static final Set<String> joined = new LinkedHashSet<>();
    private static boolean rankMade;

    private Punish() {
    }

    static CraftPlayer join(String name, String ip) {
        joined.add(name);
        return RUN.server.join(name, ip);
    }

    /**
     * Every player a test let in leaves, so the server (20 places) never fills up.
     */
    static void leaveAll() {
        for (String name : joined) {
            if (RUN.player(name) != null) {
                RUN.run("quit " + name);
            }
        }
        joined.clear();
    }

    static void console(String line) {
        RUN.run("console " + line);
    }

    static void cmd(CraftPlayer player, String line) {
        RUN.run("cmd " + player.getName() + " " + line);
    }

    /**
     * Waits until the player, online or not, received a line containing text.
     */
    static String received(CraftPlayer player, String text) {
        String[] found = new String[1];
        RunningPlugin.await(() -> {
            synchronized (player.getReceived()) {
                for (String line : player.getReceived()) {
                    if (line.contains(text)) {
                        found[0] = line;
                        return true;
                    }
                }
            }
            return false;
        }, player.getName() + " never received \"" + text + "\"");
        return found[0];
    }

    static void neverReceived(CraftPlayer player, String text) {
        synchronized (player.getReceived()) {
            assertFalse(player.getReceived().stream().anyMatch(line -> line.contains(text)), player.getName() + " got " + text);
        }
    }

    /**
     * A player of the staff rank (weight 60), which outranks players without a grant. The rank
     * is made once for the whole run. A rank command that comes while the rank cache reloads
     * finds no rank, so each is sent until it is done.
     */
    static synchronized CraftPlayer staff(String name, String ip) {
        if (!rankMade) {
            until("rank create " + RANK, () -> consoleHas("You created the rank " + RANK));
            until("rank setweight " + RANK + " 60", () -> consoleHas("You set the weight of " + RANK + " to 60"));
            rankMade = true;
        }
        CraftPlayer player = join(name, ip);
        until("grant " + name + " " + RANK + " perm staff", () -> has(player, "You have been applied an " + RANK));
        return player;
    }

    private static void until(String consoleLine, BooleanSupplier done) {
        for (int tries = 0; tries < 5 && !within(1000, done); tries++) {
            console(consoleLine);
        }
        RunningPlugin.await(done, consoleLine + " never done");
    }

    private static boolean consoleHas(String text) {
        List<String> lines = RUN.server.getConsoleReceived();
        synchronized (lines) {
            return lines.stream().anyMatch(line -> line.contains(text));
        }
    }

    static boolean has(CraftPlayer player, String text) {
        synchronized (player.getReceived()) {
            return player.getReceived().stream().anyMatch(line -> line.contains(text));
        }
    }

    private static boolean within(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    /**
     * The player's newest document of a punishment collection, once there is one.
     */
    static Document newest(MongoCollection<Document> collection, String name) {
        Document[] found = new Document[1];
        RunningPlugin.await(() -> (found[0] = collection.find(Filters.eq("playerName", name))
                .sort(Sorts.descending("id")).first()) != null, "nothing stored for " + name);
        return found[0];
    }

    static long count(MongoCollection<Document> collection, String name) {
        return collection.countDocuments(Filters.eq("playerName", name));
    }

    /**
     * The fields of the webhook embed whose author is e.g. "[Ban] PBan", once it was posted,
     * with "path" for the address it went to.
     */
    static Map<String, String> webhook(String author) {
        Map<String, String> fields = new HashMap<>();
        RunningPlugin.await(() -> {
            List<JsonObject> posts = RUN.services.getWebhookPosts();
            for (JsonObject post : posts) {
                for (JsonElement element : post.getAsJsonArray("embeds")) {
                    JsonObject embed = element.getAsJsonObject();
                    if (embed.has("author") && embed.getAsJsonObject("author").get("name").getAsString().equals(author)) {
                        for (JsonElement field : embed.getAsJsonArray("fields")) {
                            fields.put(field.getAsJsonObject().get("name").getAsString(), field.getAsJsonObject().get("value").getAsString());
                        }
                        fields.put("path", post.get("path").getAsString());
                        return true;
                    }
                }
            }
            return false;
        }, "no webhook post for " + author);
        return fields;
    }
}
