/*
 * Drives the running plugin with scripted lines (join, op, quit, cmd, console) to check the
 * whitelist command and how the whitelist type gates joining. Replies are awaited among a player's
 * received lines, and stored state is checked both in the Mongo players collection and in the
 * plugin's whitelist manager. RankSteps.leave() runs after each test.
 */
package cc.solvomex.iutils.whitelist;

import cc.solvomex.iutils.RunningPlugin;
import cc.solvomex.iutils.rank.RankSteps;
import cc.solvomex.iutils.utils.mongodb.IMongo;

import com.mongodb.client.model.Filters;

import org.bukkit.craftbukkit.v1_7_R4.CraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WhitelistTest {

    @AfterEach
    void leave() {
        RankSteps.leave();
    }

    private final RunningPlugin running = RunningPlugin.get();

    @Test
    void whitelistCommandsKeepTheGlobalAndTheLocalList() {
        // Rwlguest joins and quits once before being whitelisted, unlike Rnobody below, who never
        // joins and is refused as not registered.
        running.run("join Rwladmin 10.7.3.1", "op Rwladmin", "join Rwlguest 10.7.3.2", "quit Rwlguest",
                "cmd Rwladmin whitelist", "cmd Rwladmin whitelist add Rwlguest", "cmd Rwladmin whitelist addlocal Rwlguest");
        running.awaitReceived("Rwladmin", "Whitelist Help");
        running.awaitReceived("Rwladmin", "You added Rwlguest to the whitelist.");
        // The global add sets whitelisted = true on the player's Mongo document, found here by
        // name.
        assertTrue(IMongo.getPlayers().find(Filters.eq("name", "Rwlguest")).first().getBoolean("whitelisted"));
        // The manager is asked by UUID, the one CraftServer.offlineUUID gives for the name.
        assertTrue(running.plugin.getWhitelistManager().isWhitelisted(CraftServer.offlineUUID("Rwlguest")));

        running.run("cmd Rwladmin whitelist list");
        // Waits until two received lines start with either list prefix and mention Rwlguest, since
        // addlocal put the player on the local list too.
        RunningPlugin.await(() -> running.player("Rwladmin").getReceived().stream()
                .filter(line -> line.startsWith("Global » ") || line.startsWith("Local » "))
                .filter(line -> line.contains("Rwlguest")).count() == 2);

        // Order matters: the repeated add hits the already-whitelisted case, the first remove
        // succeeds, and the remove after removelocal finds the player on neither list.
        running.run("cmd Rwladmin whitelist add Rwlguest", "cmd Rwladmin whitelist remove Rwlguest",
                "cmd Rwladmin whitelist removelocal Rwlguest", "cmd Rwladmin whitelist remove Rwlguest",
                "cmd Rwladmin whitelist add Rnobody", "cmd Rwladmin whitelist settype bogus");
        running.awaitReceived("Rwladmin", "This player is already whitelisted.");
        running.awaitReceived("Rwladmin", "You removed Rwlguest from the whitelist.");
        running.awaitReceived("Rwladmin", "This player is not whitelisted.");
        running.awaitReceived("Rwladmin", "This player is not registered in our database.");
        running.awaitReceived("Rwladmin", "This type does not exist (GLOBAL, LOCAL, OFF)");
        assertFalse(IMongo.getPlayers().find(Filters.eq("name", "Rwlguest")).first().getBoolean("whitelisted"));
        assertFalse(running.plugin.getWhitelistManager().isWhitelisted(CraftServer.offlineUUID("Rwlguest")));
    }

    @Test
    void theWhitelistTypeDecidesWhoMayJoin() {
        running.run("join Rwlop 10.7.3.3", "op Rwlop");
        for (String name : new String[] {"Rwllocal", "Rwlglobal", "Rwlout"}) {
            running.run("join " + name + " 10.7.3.4", "quit " + name);
        }
        running.run("cmd Rwlop whitelist addlocal Rwllocal", "cmd Rwlop whitelist add Rwlglobal");
        // The finally block turns the type OFF from the console even when an assertion fails, so
        // the type does not stay LOCAL or GLOBAL.
        try {
            running.run("cmd Rwlop whitelist settype local");
            running.awaitReceived("Rwlop", "Set whitelist type to LOCAL.");
            // join returns null for a refused login; the refusal text is read back with
            // getLastRefusal().
            assertNull(running.server.join("Rwlout", "10.7.3.4"));
            assertTrue(running.server.getLastRefusal().contains("The server is currently locked, try again soon."));
            // Under LOCAL only the local list admits: Rwlglobal is refused, Rwllocal let in.
            assertNull(running.server.join("Rwlglobal", "10.7.3.4"));
            assertNotNull(running.server.join("Rwllocal", "10.7.3.4"));

            // settype accepts the type in either case; Rwlop quits so the rejoin below checks the
            // permission bypass.
            running.run("cmd Rwlop whitelist settype GLOBAL", "quit Rwlop");
            assertNull(running.server.join("Rwlout", "10.7.3.4"));
            assertNotNull(running.server.join("Rwlglobal", "10.7.3.4"));
            // Ops hold iutils.whitelist.
            assertNotNull(running.server.join("Rwlop", "10.7.3.3"));
        } finally {
            running.run("console whitelist settype OFF");
        }
        // With the type OFF, the player on no list gets in again.
        assertNotNull(running.server.join("Rwlout", "10.7.3.4"));
    }
}
