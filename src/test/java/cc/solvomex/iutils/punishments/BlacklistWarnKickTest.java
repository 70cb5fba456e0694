/*
 * Tests blacklist, warn, strike and kick using the same Punish helpers and MongoDB collections as
 * the ban tests. A blacklist kicks the player, keeps them out, catches an alt on the same address,
 * and is lifted by unblacklist. Warns and strikes keep a messaged flag that turns true once the
 * target has been told, either at once if online or on their next join. Strikes are announced only
 * to ops, and kick works only on a player who is online.
 */
package cc.solvomex.iutils.punishments;

import cc.solvomex.iutils.RunningPlugin;
import cc.solvomex.iutils.utils.mongodb.IMongo;

import com.mongodb.client.model.Filters;

import org.bson.Document;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static cc.solvomex.iutils.punishments.Punish.RUN;
import static cc.solvomex.iutils.punishments.Punish.cmd;
import static cc.solvomex.iutils.punishments.Punish.console;
import static cc.solvomex.iutils.punishments.Punish.count;
import static cc.solvomex.iutils.punishments.Punish.join;
import static cc.solvomex.iutils.punishments.Punish.neverReceived;
import static cc.solvomex.iutils.punishments.Punish.newest;
import static cc.solvomex.iutils.punishments.Punish.received;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BlacklistWarnKickTest {

    @AfterEach
    void leave() {
        Punish.leaveAll();
    }

    @Test
    void blacklistKicksAndKeepsOutUntilUnblacklisted() {
        CraftPlayer target = join("PBlack", "10.55.3.1");
        CraftPlayer other = join("PBlackSeen", "10.55.3.2");
        // Waits for the stored address, so the alt account below can be matched to this player's
        // address.
        RunningPlugin.await(() -> IMongo.getPlayers().find(Filters.eq("name", "PBlack")).first().get("address") != null);

        // The reason holds a dollar sign and a trailing backslash, and both must come through as
        // written.
        console("blacklist PBlack chargeback $5\\");

        RUN.awaitReceived("CONSOLE", "You blacklisted PBlack for chargeback $5\\.");
        received(other, "PBlack was blacklisted by Console");
        assertTrue(received(target, "kicked: You have been blacklisted").contains("Reason » chargeback $5"));
        assertEquals(1, count(IMongo.getActiveBlacklists(), "PBlack"));
        assertEquals("/api/webhooks/punishments", Punish.webhook("[Blacklist] PBlack").get("path"));
        assertNull(join("PBlack", "10.55.3.1"));
        assertTrue(RUN.server.getLastRefusal().contains("You have been blacklisted"));
        console("blacklist PBlack again");
        RUN.awaitReceived("CONSOLE", "This player is already blacklisted.");

        // An account from the same address is blacklisted too and refused at once.
        assertNull(join("PBlackAlt", "10.55.3.1"));
        assertTrue(RUN.server.getLastRefusal().contains("Blacklist evading (PBlack)"));
        assertEquals("Blacklist evading (PBlack)", newest(IMongo.getAllBlacklists(), "PBlackAlt").getString("reason"));
        // The alt's own blacklist is a separate record and is lifted on its own.
        console("unblacklist PBlackAlt cleared");

        console("unblacklist PBlack paid $5 back");
        RUN.awaitReceived("CONSOLE", "You unblacklisted PBlack for paid $5 back.");
        received(other, "PBlack was unblacklisted by Console");
        assertEquals(0, count(IMongo.getActiveBlacklists(), "PBlack"));
        assertEquals("/api/webhooks/unpunish", Punish.webhook("[Unblacklist] PBlack").get("path"));
        assertNotNull(join("PBlack", "10.55.3.1"));
    }

    @Test
    void warnTellsTheTargetNowOrOnTheNextJoin() {
        CraftPlayer mod = Punish.staff("PWMod", "10.55.3.10");
        CraftPlayer target = join("PWarn", "10.55.3.11");
        RUN.run("op PWMod");

        // PWarn is online, so the warning is shown now and the record is marked as messaged.
        cmd(mod, "warn PWarn language");
        received(mod, "You warned PWarn for language.");
        received(target, "You have been warned due to language.");
        received(target, "PWarn was warned by PWMod");
        RunningPlugin.await(() -> newest(IMongo.getWarns(), "PWarn").getBoolean("messaged"));
        assertEquals("/api/webhooks/punishments", Punish.webhook("[Warn] PWarn").get("path"));

        // With PWarn offline, the next warning stays unmessaged until they rejoin.
        RUN.run("quit PWarn");
        cmd(mod, "warn -s PWarn spam $5");
        received(mod, "You warned PWarn for spam $5.");
        // -s before the name makes the warning silent; the opped mod still sees the silent notice.
        received(mod, "PWarn was silently warned by PWMod");
        assertFalse(newest(IMongo.getWarns(), "PWarn").getBoolean("messaged"));
        CraftPlayer back = join("PWarn", "10.55.3.11");
        received(back, "You have been warned due to spam $5.");
        RunningPlugin.await(() -> newest(IMongo.getWarns(), "PWarn").getBoolean("messaged"));

        // PWMod is staff, so warning them is refused.
        cmd(mod, "warn PWMod test");
        received(mod, "You cannot warn other staff-members.");
    }

    @Test
    void strikeShownToAdminsAndToTheTargetOnTheNextJoin() {
        CraftPlayer admin = join("PSAdmin", "10.55.3.20");
        CraftPlayer player = join("PSPlayer", "10.55.3.21");
        join("PStrike", "10.55.3.22");
        // PSAdmin is opped to see the silent strike notice. PStrike goes offline so the strike
        // waits for the next join.
        RUN.run("op PSAdmin", "quit PStrike");

        console("strike PStrike chargeback");

        RUN.awaitReceived("CONSOLE", "You striked PStrike for chargeback.");
        received(admin, "PStrike was silently striked by Console");
        Document strike = newest(IMongo.getStrikes(), "PStrike");
        assertFalse(strike.getBoolean("messaged"));
        assertEquals("/api/webhooks/punishments", Punish.webhook("[Strike] PStrike").get("path"));
        CraftPlayer back = join("PStrike", "10.55.3.22");
        received(back, "You have been striked due to chargeback.");
        RunningPlugin.await(() -> newest(IMongo.getStrikes(), "PStrike").getBoolean("messaged"));
        // The plain player never sees the strike notice.
        neverReceived(player, "PStrike was");
    }

    @Test
    void kickOnlyAPlayerOnlineHere() {
        CraftPlayer target = join("PKick", "10.55.3.30");
        CraftPlayer other = join("PKSeen", "10.55.3.31");

        // -s at the end makes the kick silent and is not part of the reason "spamming".
        console("kick PKick spamming -s");

        RUN.awaitReceived("CONSOLE", "You kicked PKick for spamming.");
        assertTrue(received(target, "kicked: You have been kicked from ExampleMC.").contains("Reason » spamming"));
        RUN.awaitReceived("CONSOLE", "PKick was silently kicked by Console");
        neverReceived(other, "PKick was");
        assertEquals("true", Punish.webhook("[Kick] PKick").get("Silent"));

        // The kick took PKick off the server, so a second kick is refused as offline.
        console("kick PKick again");
        RUN.awaitReceived("CONSOLE", "This player is offline.");
    }
}
