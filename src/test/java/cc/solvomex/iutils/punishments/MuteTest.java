/*
 * Checks muting on the running test server. Console and player commands create documents in the
 * all-mutes and active-mutes collections; the tests then check the replies to the sender, the
 * announcements to other players, the target's message and the webhook post. The tests cover
 * permanent and timed mutes, unmuting, the duration cap and staff protection for a moderator
 * without op, overwriting an existing mute, blocked chat while muted, automatic lifting after
 * expiry and a mute carried to an account on the same address. Each test's players quit afterwards
 * through Punish.leaveAll.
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

class MuteTest {

    @AfterEach
    void leave() {
        Punish.leaveAll();
    }

    @Test
    void muteTellsTheTargetStoresAndLogs() {
        CraftPlayer target = join("PMute", "10.55.2.1");
        // The observer has its own address, so it is never taken for an alt of the target.
        CraftPlayer other = join("PMuteSeen", "10.55.2.2");

        // A mute without a duration is permanent.
        console("mute PMute spamming");

        RUN.awaitReceived("CONSOLE", "You muted PMute for spamming. (Permanent)");
        received(other, "PMute was muted by Console");
        received(target, "You have been muted permanently due to spamming.");
        Document mute = newest(IMongo.getAllMutes(), "PMute");
        // An end of -1 marks a permanent mute.
        assertEquals(-1L, mute.getLong("end"));
        // The active document carries the same id as the newest stored mute, so both collections
        // describe one punishment.
        assertEquals(mute.getInteger("id"), IMongo.getActiveMutes().find(Filters.eq("playerName", "PMute")).first().getInteger("id"));
        Map<String, String> log = Punish.webhook("[Mute] PMute");
        assertEquals("/api/webhooks/punishments", log.get("path"));
        assertEquals("spamming", log.get("Reason"));
    }

    @Test
    void unmuteLiftsTheMute() {
        join("PUnmute", "10.55.2.3");
        CraftPlayer other = join("PUnmuteSeen", "10.55.2.4");
        console("tmute PUnmute 1h spam");
        received(other, "PUnmute was muted by Console");

        // The reason contains "$" and must still reach the confirmation as typed.
        console("unmute PUnmute refund $5");

        RUN.awaitReceived("CONSOLE", "You unmuted PUnmute for refund $5.");
        received(other, "PUnmute was unmuted by Console");
        assertEquals(0, count(IMongo.getActiveMutes(), "PUnmute"));
        // Lifting a punishment posts to a different webhook path than issuing one.
        assertEquals("/api/webhooks/unpunish", Punish.webhook("[Unmute] PUnmute").get("path"));

        // With no active mute left, a second unmute is refused.
        console("unmute PUnmute again");
        RUN.awaitReceived("CONSOLE", "This player is not muted.");
        // The "$" did not end the Redis subscription: later announcements still arrive.
        console("warn PUnmute later");
        received(other, "PUnmute was warned by Console");
    }

    @Test
    void flagsOverwriteDurationsAndStaffProtection() {
        // Both hold the staff rank of weight 60 from Punish.staff, but neither is op yet.
        CraftPlayer mod = Punish.staff("PMMod", "10.55.2.10");
        CraftPlayer peer = Punish.staff("PMPeer", "10.55.2.11");
        CraftPlayer player = join("PMPlayer", "10.55.2.12");
        CraftPlayer target = join("PMTarget", "10.55.2.13");
        console("user addperm PMMod iutils.command.mute");
        console("user addperm PMMod iutils.command.tempmute");
        // The refusals below must come from the mute rules, so the test first waits until both
        // permissions have taken effect.
        RunningPlugin.await(() -> mod.hasPermission("iutils.command.mute") && mod.hasPermission("iutils.command.tempmute"));

        // 31 days is over the cap; the month here counts 30 days, as the 40-day mute below shows.
        cmd(mod, "tempmute PMTarget 31d too long");
        received(mod, "You can only mute for 1 Month/s.");
        cmd(mod, "mute PMPeer abuse");
        received(mod, "You cannot mute other staff-members.");
        // A "$" in the reason reaches the confirmation and the target as typed.
        cmd(mod, "mute PMTarget pay $5 now");
        received(mod, "You muted PMTarget for pay $5 now. (Permanent)");
        received(target, "You have been muted permanently due to pay $5 now.");
        // Without the overwrite permission an existing mute is refused.
        cmd(mod, "tmute PMTarget 1h again");
        received(mod, "This player is already muted.");
        // None of the refused commands stored a mute for the peer.
        assertEquals(0, count(IMongo.getAllMutes(), "PMPeer"));

        RUN.run("op PMMod", "op PMPeer");
        // Once opped, the moderator may overwrite; -s makes it silent, and 40 days splits into 30
        // + 7 + 3, shown as 1 month, 1 week and 3 days.
        cmd(mod, "tmute -s PMTarget 40d evading");
        received(mod, "Overwriting previous mute of PMTarget.");
        received(mod, "You muted PMTarget for evading. (1 Month/s 1 Week/s 3 Day/s)");
        received(target, "You have been muted for 1 Month/s 1 Week/s 3 Day/s due to evading.");
        // The silent announcement reaches the opped peer only, not the ordinary player.
        received(peer, "PMTarget was silently muted by PMMod");
        // The mute replaced is the one whose id is one below the new mute's id, and it gets the
        // reason "Mute overwritten".
        assertEquals("Mute overwritten", IMongo.getAllMutes().find(Filters.eq("id", newest(IMongo.getAllMutes(), "PMTarget").getInteger("id") - 1)).first().getString("unmuteReason"));
        neverReceived(player, "PMTarget was silently");

        // A refused sender lifts nothing, even with the overwrite permission.
        console("mute PMPeer old");
        RunningPlugin.await(() -> count(IMongo.getActiveMutes(), "PMPeer") == 1);
        cmd(mod, "tempmute PMPeer 10m abuse");
        // A second refusal line shows the new command was handled, since the first came from the
        // earlier attempt on the peer.
        RunningPlugin.await(() -> mod.getReceived().stream().filter(line -> line.contains("You cannot mute other staff-members.")).count() == 2);
        neverReceived(mod, "Overwriting previous mute of PMPeer");
        assertEquals(1, count(IMongo.getActiveMutes(), "PMPeer"));
    }

    @Test
    void mutedChatBlockedLapsedMuteLiftedAltMuted() {
        CraftPlayer muted = join("PMChat", "10.55.2.20");
        CraftPlayer other = join("PMChatSeen", "10.55.2.21");
        // The stored address is needed later, when an account from the same address chats.
        RunningPlugin.await(() -> IMongo.getPlayers().find(Filters.eq("name", "PMChat")).first().get("address") != null);
        console("tempmute PMChat 2s spam");
        received(muted, "You have been muted for 2 Second/s");

        RUN.run("chat PMChat blocked words");
        // Chatting while muted repeats the mute message, so a line with "due to spam" appears
        // twice: once when muted, once on the blocked chat.
        RunningPlugin.await(() -> muted.getReceived().stream().filter(line -> line.contains("due to spam")).count() == 2);
        // The next chat is sent only after the 2-second mute has run out.
        RunningPlugin.await(() -> newest(IMongo.getAllMutes(), "PMChat").getLong("end") < System.currentTimeMillis());
        RUN.run("chat PMChat free words");
        received(other, "free words");
        neverReceived(other, "blocked words");
        // The lapsed mute is lifted automatically and announced as silent.
        RUN.awaitReceived("CONSOLE", "PMChat was silently unmuted by Automatic | Unmute");

        // An account from the same address takes the mute over on its first chat.
        console("mute PMChat again");
        RunningPlugin.await(() -> count(IMongo.getActiveMutes(), "PMChat") == 1);
        CraftPlayer alt = join("PMChatAlt", "10.55.2.20");
        RUN.run("chat PMChatAlt evading words");
        // The alt's mute names the original account in its reason.
        received(alt, "You have been muted permanently due to Mute evading (PMChat).");
        // The mute is stored with an automatic executor, not the console.
        assertEquals("Automatic | Mute", newest(IMongo.getAllMutes(), "PMChatAlt").getString("executor"));
        neverReceived(other, "evading words");
    }

    @Test
    void timedMuteRunsOutByItself() {
        join("PMExpire", "10.55.2.30");
        // No chat follows, so the mute must lapse without any action by the player.
        console("tempmute PMExpire 2s short");

        RUN.awaitReceived("CONSOLE", "PMExpire was silently unmuted by Automatic | Unmute");
        // A mute that runs out is stored with the reason "Time expired".
        assertEquals("Time expired", newest(IMongo.getAllMutes(), "PMExpire").getString("unmuteReason"));
        assertEquals(0, count(IMongo.getActiveMutes(), "PMExpire"));
        // The webhook field holds the string "true", not a boolean.
        assertEquals("true", Punish.webhook("[Unmute] PMExpire").get("Silent"));
    }
}
