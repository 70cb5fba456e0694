/*
 * Tests Discord account sync and a fresh Redis pool. A player asks to sync, receives a
 * six-character code, and a request record is stored in the discord collection under the player's
 * UUID. The test then marks that record as linked and runs DiscordUpdateTask once, which carries
 * the player's current rank into it. RankSteps.leave clears players after each test.
 */
package cc.solvomex.iutils.sync;

import cc.solvomex.iutils.RunningPlugin;
import cc.solvomex.iutils.rank.RankSteps;
import cc.solvomex.iutils.tasks.DiscordUpdateTask;
import cc.solvomex.iutils.user.rank.Rank;
import cc.solvomex.iutils.utils.mongodb.IMongo;
import cc.solvomex.iutils.utils.redis.IUtilsPool;

import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SyncTest {

    private final RunningPlugin running = RunningPlugin.get();

    @AfterEach
    void leave() {
        RankSteps.leave();
    }

    @Test
    void syncGivesACodeAndTheDiscordUpdateKeepsTheRankInStep() {
        running.run("join Rsync 10.7.6.1", "cmd Rsync sync");
        // Captures the six word characters after -sync in the reply, which are the code.
        Matcher matcher = Pattern.compile("-sync (\\w{6}) in #sync").matcher(
                running.awaitReceived("Rsync", "You have requested to sync your account."));
        assertTrue(matcher.find());
        String code = matcher.group(1);
        // Selects this player's sync record by the UUID string.
        Bson mine = Filters.eq("uuid", running.player("Rsync").getUniqueId().toString());
        Document request = IMongo.getDiscord().find(mine).first();
        assertEquals(code, request.getString("code"));
        assertEquals("Rsync", request.getString("name"));
        // A new request records the default rank and is flagged as a request, not yet synced.
        assertEquals(Rank.getDefaultRank().getName(), request.getString("rank"));
        assertTrue(request.getBoolean("isRequest"));
        assertFalse(request.getBoolean("isSynced"));

        // Asking again repeats the same code instead of making a new one, and the console is
        // refused.
        running.run("cmd Rsync sync", "console sync");
        running.awaitReceived("Rsync", "You have already requested to sync your account. Your code is: " + code + ".");
        running.awaitReceived("CONSOLE", "This is a player only command.");

        // The bot links the account on the Discord side.
        IMongo.getDiscord().updateOne(mine, Updates.combine(Updates.set("isRequest", false), Updates.set("isSynced", true)));
        // Once the record is flagged as synced, the command reports that instead of a code.
        running.run("cmd Rsync sync");
        running.awaitReceived("Rsync", "You have already synced your account.");

        // The update task (every five minutes) carries the player's rank over.
        RankSteps.rank("RsSynced", 10);
        RankSteps.grant("Rsync", "RsSynced", "perm");
        new DiscordUpdateTask().run();
        // The task copied the newly granted rank's name into the sync record.
        assertEquals("RsSynced", IMongo.getDiscord().find(mine).first().getString("rank"));
    }

    @Test
    void aNewPoolServesAtOnce() {
        // Connects to the host's Redis port; a PONG right after construction shows the pool hands
        // out working connections at once.
        IUtilsPool pool = new IUtilsPool("127.0.0.1", running.redisPort, null);
        try (Jedis jedis = pool.getPool().getResource()) {
            assertEquals("PONG", jedis.ping());
        } finally {
            // Closes the pool even if ping fails, so no connections stay open.
            pool.getPool().close();
        }
    }
}
