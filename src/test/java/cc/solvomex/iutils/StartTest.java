/*
 * Integration tests that drive the shared running plugin from RunningPlugin.get() with scripted
 * lines such as "join", "op" and "quit", then check the MongoDB players collection and the
 * messages players and the console receive. One test reads the kill-switch flag. The other checks
 * a joining player's stored rank and hashed address, and the notice sent when an opped player
 * rejoins.
 */
package cc.solvomex.iutils;

import cc.solvomex.iutils.listener.UserListener;
import cc.solvomex.iutils.utils.mongodb.IMongo;

import com.mongodb.client.model.Filters;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StartTest {

    private final RunningPlugin running = RunningPlugin.get();

    @Test
    void startStopsAtTheKillSwitch() {
        assertTrue(running.refusedByKillSwitch);
    }

    @Test
    void joinStoresThePlayerAndStaffJoinIsAnnounced() {
        running.run("join Stella 10.0.0.7", "op Stella", "join Joiner 10.0.0.8");
        // Waits until the record exists and also holds an address, so the assertions below never
        // read a record whose address has not yet been written.
        RunningPlugin.await(() -> IMongo.getPlayers().find(Filters.eq("name", "Joiner")).first() != null
                && IMongo.getPlayers().find(Filters.eq("name", "Joiner")).first().get("address") != null);
        Document joiner = IMongo.getPlayers().find(Filters.eq("name", "Joiner")).first();
        assertEquals("Member", joiner.getString("rankName"));
        assertEquals(UserListener.getHashedIp("10.0.0.8"), joiner.getString("address"));

        // Stella was opped in the first run, so her rejoin is announced both to herself and on the
        // console.
        running.run("quit Stella", "join Stella 10.0.0.7");
        running.awaitReceived("Stella", "[S] Stella connected to Test.");
        running.awaitReceived("CONSOLE", "[S] Stella connected to Test.");
        running.run("quit Stella", "quit Joiner");
    }
}
