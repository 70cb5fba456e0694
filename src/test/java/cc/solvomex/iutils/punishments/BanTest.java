/*
 * Ban tests built on the Punish helpers: joining with an address, sending commands from the
 * console or a player, waiting for received lines, and reading the newest or counting records in
 * the all-bans and active-bans MongoDB collections. They cover permanent and timed bans, unban,
 * the webhook fields logged for each action, permission limits, silent flags, overwriting, staff
 * protection, logins refused while banned, automatic expiry, alt accounts on the same address and
 * the IP whitelist. A join that is refused returns null, and the server keeps the text of the last
 * refusal. Punish.leaveAll runs after each test.
 */
package cc.solvomex.iutils.punishments;

import cc.solvomex.iutils.RunningPlugin;
import cc.solvomex.iutils.utils.mongodb.IMongo;

import com.mongodb.client.model.Filters;

import java.util.Map;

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
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BanTest {

    @AfterEach
    void leave() {
        Punish.leaveAll();
    }

    @Test
    void banKicksAnnouncesStoresAndLogs() {
        CraftPlayer target = join("PBan", "10.55.1.1");
        CraftPlayer other = join("PBanSeen", "10.55.1.2");

        // Given only a reason and no time, the ban is permanent.
        console("ban PBan griefing");

        RUN.awaitReceived("CONSOLE", "You banned PBan for griefing. (Permanent)");
        received(other, "PBan was banned by Console");
        received(target, "kicked: You have been banned permanently from ExampleMC.");
        // received returns the matching line, so the kick line can be checked for the reason as
        // well.
        assertTrue(received(target, "kicked:").contains("Reason » griefing"));
        Document ban = newest(IMongo.getAllBans(), "PBan");
        assertEquals("griefing", ban.getString("reason"));
        // An end of -1 marks the permanent ban.
        assertEquals(-1L, ban.getLong("end"));
        assertEquals("Console", ban.getString("executor"));
        // The active-ban entry carries the same id as the newest record in all bans.
        assertEquals(ban.getInteger("id"), IMongo.getActiveBans().find(Filters.eq("playerName", "PBan")).first().getInteger("id"));

        // The webhook is found by its title; the map holds the request path plus each logged field
        // as a string.
        Map<String, String> log = Punish.webhook("[Ban] PBan");
        assertEquals("/api/webhooks/punishments", log.get("path"));
        assertEquals("Permanent", log.get("Duration"));
        assertEquals("griefing", log.get("Reason"));
        assertEquals("Console", log.get("Executor"));
        assertEquals("false", log.get("Silent"));

        assertNull(join("PBan", "10.55.1.1"));
        assertTrue(RUN.server.getLastRefusal().contains("banned permanently"));
    }

    @Test
    void unbanLiftsTheBan() {
        join("PUnban", "10.55.1.3");
        CraftPlayer other = join("PUnbanSeen", "10.55.1.4");
        console("tempban PUnban 1d cheating");
        received(other, "PUnban was banned by Console");

        console("unban PUnban appeal accepted");

        RUN.awaitReceived("CONSOLE", "You unbanned PUnban for appeal accepted.");
        received(other, "PUnban was unbanned by Console");
        Document ban = newest(IMongo.getAllBans(), "PUnban");
        assertEquals("appeal accepted", ban.getString("unbanReason"));
        // An unban removes the entry from active bans but keeps the record in all bans, where it
        // gains the unban reason.
        assertEquals(0, count(IMongo.getActiveBans(), "PUnban"));
        Map<String, String> log = Punish.webhook("[Unban] PUnban");
        assertEquals("/api/webhooks/unpunish", log.get("path"));
        assertEquals("appeal accepted", log.get("Reason"));
        assertNotNull(join("PUnban", "10.55.1.3"));

        console("unban PUnban again");
        RUN.awaitReceived("CONSOLE", "This player is not banned.");
    }

    @Test
    void flagsOverwriteDurationsAndStaffProtection() {
        CraftPlayer mod = Punish.staff("PBMod", "10.55.1.10");
        CraftPlayer peer = Punish.staff("PBPeer", "10.55.1.11");
        CraftPlayer player = join("PBPlayer", "10.55.1.12");
        join("PBTarget", "10.55.1.13");
        // PBMod gets ban and tempban only, not op, so the length limit and overwrite rule both
        // apply until the op below.
        console("user addperm PBMod iutils.command.ban");
        console("user addperm PBMod iutils.command.tempban");
        RunningPlugin.await(() -> mod.hasPermission("iutils.command.ban") && mod.hasPermission("iutils.command.tempban"));

        // Over the maximum without the bypass; a time with no reason after it is the reason of a
        // permanent ban; an active ban stays without the overwrite permission; staff of the same
        // weight are protected.
        cmd(mod, "tempban PBTarget 31d too long");
        // The maximum is one month, which this code counts as 30 days (40d is shown below as 1
        // month, 1 week, 3 days), so 31d is refused.
        received(mod, "You can only ban for 1 Month/s.");
        // "1h" with nothing after it is taken as the reason, so the ban is permanent.
        cmd(mod, "ban PBTarget 1h");
        received(mod, "You banned PBTarget for 1h. (Permanent)");
        received(player, "PBTarget was banned by PBMod");
        cmd(mod, "ban PBTarget 2h again");
        received(mod, "This player is already banned.");
        cmd(mod, "ban PBPeer abuse");
        received(mod, "You cannot ban other staff-members.");
        // Of the four commands, only the permanent ban created a record.
        assertEquals(1, count(IMongo.getAllBans(), "PBTarget"));
        assertEquals(0, count(IMongo.getAllBans(), "PBPeer"));

        // An op may overwrite and go past the maximum; -s last or first makes it silent, seen by
        // staff only.
        RUN.run("op PBMod", "op PBPeer");
        cmd(mod, "tempban PBTarget 40d evading -s");
        received(mod, "Overwriting previous ban of PBTarget.");
        // 40 days splits as 30 + 7 + 3, shown as 1 Month/s 1 Week/s 3 Day/s.
        received(mod, "You banned PBTarget for evading. (1 Month/s 1 Week/s 3 Day/s)");
        received(peer, "PBTarget was silently banned by PBMod");
        Document ban = newest(IMongo.getAllBans(), "PBTarget");
        // The duration is stored in seconds: 40 × 24 × 3600 = 3456000.
        assertEquals(40L * 24 * 3600, ban.getLong("duration"));
        // The ban that was replaced is the record with the id one below the new one, and it is
        // closed with "Ban overwritten".
        assertEquals("Ban overwritten", IMongo.getAllBans().find(Filters.eq("id", ban.getInteger("id") - 1)).first().getString("unbanReason"));
        // -silent as the first argument makes the ban silent, just as -s at the end does.
        cmd(mod, "ban -silent PBTarget 3d spam");
        received(mod, "You banned PBTarget for spam. (3 Day/s)");
        RunningPlugin.await(() -> peer.getReceived().stream().filter(line -> line.contains("PBTarget was silently banned")).count() == 2);
        neverReceived(player, "PBTarget was silently");

        // A refused sender lifts nothing, even with the overwrite permission.
        console("ban PBPeer 1h old");
        RunningPlugin.await(() -> count(IMongo.getActiveBans(), "PBPeer") == 1);
        cmd(mod, "ban PBPeer 1d abuse");
        // The first refusal came earlier in this test, so a count of two means this attempt was
        // refused too.
        RunningPlugin.await(() -> mod.getReceived().stream().filter(line -> line.contains("You cannot ban other staff-members.")).count() == 2);
        neverReceived(mod, "Overwriting previous ban of PBPeer");
        assertEquals(1, count(IMongo.getActiveBans(), "PBPeer"));
    }

    @Test
    void loginRefusedWhileBannedLapsedBanLiftedAltBannedUnlessIpWhitelisted() {
        CraftPlayer player = join("PBLogin", "10.55.1.20");
        RunningPlugin.await(() -> IMongo.getPlayers().find(Filters.eq("name", "PBLogin")).first().get("address") != null);
        // The Java literal ends in one backslash, which must reach the refusal text unchanged.
        console("tempban PBLogin 2s short\\");
        received(player, "kicked:");

        // Refused with the time left, then let in once the ban has lapsed.
        assertNull(join("PBLogin", "10.55.1.20"));
        assertTrue(RUN.server.getLastRefusal().contains("Remaining Time"));
        assertTrue(RUN.server.getLastRefusal().contains("short\\"));
        // end is a time in epoch milliseconds, so this waits until the two-second ban has lapsed.
        RunningPlugin.await(() -> newest(IMongo.getAllBans(), "PBLogin").getLong("end") < System.currentTimeMillis());
        assertNotNull(join("PBLogin", "10.55.1.20"));
        assertEquals(0, count(IMongo.getActiveBans(), "PBLogin"));
        // The lapsed ban is lifted on the join and announced silently under the automatic
        // executor.
        RUN.awaitReceived("CONSOLE", "PBLogin was silently unbanned by Automatic | Unban");

        // An account from the same address takes the ban over and is refused at once.
        console("ban PBLogin cheating");
        RunningPlugin.await(() -> count(IMongo.getActiveBans(), "PBLogin") == 1);
        // A new account on the banned player's address is banned itself and refused at once.
        assertNull(join("PBLoginAlt", "10.55.1.20"));
        assertTrue(RUN.server.getLastRefusal().contains("Ban evading (PBLogin)"));
        Document ban = newest(IMongo.getAllBans(), "PBLoginAlt");
        assertEquals("Ban evading (PBLogin)", ban.getString("reason"));
        assertEquals("Automatic | Ban", ban.getString("executor"));

        // Whitelisting the address lifts the ban and keeps the account clear of its alt's ban.
        console("user ipwhitelist PBLoginAlt");
        RUN.awaitReceived("CONSOLE", "You added PBLoginAlt to the IP-Whitelist.");
        // Whitelisting the alt lifts its evasion ban, with its own unban reason.
        RunningPlugin.await(() -> count(IMongo.getActiveBans(), "PBLoginAlt") == 0);
        assertEquals("Ip has been whitelisted", newest(IMongo.getAllBans(), "PBLoginAlt").getString("unbanReason"));
        assertNotNull(join("PBLoginAlt", "10.55.1.20"));
        // Still one record: joining after the whitelist did not create another evasion ban.
        assertEquals(1, count(IMongo.getAllBans(), "PBLoginAlt"));
        // The same command a second time takes the player off the whitelist.
        console("user ipwhitelist PBLoginAlt");
        RUN.awaitReceived("CONSOLE", "You removed PBLoginAlt from the IP-Whitelist.");
    }

    @Test
    void timedBanRunsOutByItself() {
        join("PBExpire", "10.55.1.30");
        console("tempban PBExpire 2s short");
        newest(IMongo.getAllBans(), "PBExpire");

        // The player never rejoins here, so this unban comes from the expiry check and not from a
        // login.
        RUN.awaitReceived("CONSOLE", "PBExpire was silently unbanned by Automatic | Unban");
        Document ban = newest(IMongo.getAllBans(), "PBExpire");
        assertEquals("Time expired", ban.getString("unbanReason"));
        assertEquals(0, count(IMongo.getActiveBans(), "PBExpire"));
        // Automatic unbans are logged as silent.
        assertEquals("true", Punish.webhook("[Unban] PBExpire").get("Silent"));
    }
}
