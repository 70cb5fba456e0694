/*
 * Drives the plug-in on the shared RUNNING host with text commands and checks what each player or
 * the console receives. It covers staff chat, admin chat, the notifications toggle and the
 * announcements made when staff connect, switch servers or leave. Each test creates players
 * through the Players helpers and sends commands with RUNNING.run. It then waits with
 * awaitReceived for a line containing the expected text before asserting state in memory or in the
 * players collection. Lines carry a channel letter and a server name, as in [S] [Test].
 */
package cc.solvomex.iutils.staff;

import cc.solvomex.iutils.RunningPlugin;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.user.rank.Rank;
import cc.solvomex.iutils.utils.JsonBuilder;
import cc.solvomex.iutils.utils.Payload;
import cc.solvomex.iutils.utils.mongodb.IMongo;

import com.mongodb.client.model.Filters;

import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static cc.solvomex.iutils.staff.Players.RUNNING;
import static cc.solvomex.iutils.staff.Players.allow;
import static cc.solvomex.iutils.staff.Players.count;
import static cc.solvomex.iutils.staff.Players.join;
import static cc.solvomex.iutils.staff.Players.staff;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Staff chat, admin chat, notifications and staff connect announcements.
 */
class StaffChatTest {

    @AfterEach
    void leave() {
        // Removes the players joined during the test so the next test starts without them.
        Players.leaveAll();
    }

    @Test
    void staffChatSendsTogglesAndRoutesChat() {
        // The sender gets staff rights and the member gets none, so the member's received lines
        // show whether staff-only messages leaked.
        CraftPlayer sender = staff("SscSender");
        join("SscMember");

        // With text after sc, the message is sent once without touching the toggle, and the line
        // names this server, Test.
        RUNNING.run("cmd SscSender sc anyone free?");
        RUNNING.awaitReceived("SscSender", "[S] [Test] SscSender: anyone free?");

        // staffchat with no argument is the toggle: afterwards a plain chat line goes to staff
        // chat instead of public chat.
        RUNNING.run("cmd SscSender staffchat");
        RUNNING.awaitReceived("SscSender", "You enabled your staffchat.");
        RUNNING.run("chat SscSender routed to staff");
        RUNNING.awaitReceived("CONSOLE", "[S] [Test] SscSender: routed to staff");
        // count gives how many of the member's received lines contain the text; zero proves the
        // routed line stayed among staff.
        assertEquals(0, count("SscMember", "routed to staff"));
        // The toggle is stored on the player's record in the players collection, not only kept in
        // memory.
        assertTrue(IMongo.getPlayers().find(Filters.eq("name", "SscSender")).first().getBoolean("staffChatEnabled"));

        // sc without text flips the same toggle as staffchat, so routing goes off and the next
        // chat line is public again.
        RUNNING.run("cmd SscSender sc", "chat SscSender back in public");
        RUNNING.awaitReceived("SscSender", "You disabled your staffchat.");
        RUNNING.awaitReceived("SscMember", "SscSender: back in public");

        // a message from another server of the network
        RUNNING.publish(Payload.STAFF_CHAT, new JsonBuilder().add("server", "Hub").add("uuid", sender.getUniqueId())
                .add("message", "from the hub").build());
        // The payload carries the sender's UUID and the server name, so the line shows Hub from
        // the payload rather than this server's name.
        RUNNING.awaitReceived("SscSender", "[S] [Hub] SscSender: from the hub");

        // The member lacks the staff permission and the console is not a player, so each is
        // refused with its own message.
        RUNNING.run("cmd SscMember sc hello", "console sc hello");
        RUNNING.awaitReceived("SscMember", "You don't have permissions to execute this command.");
        RUNNING.awaitReceived("CONSOLE", "This is a player only command.");
    }

    @Test
    void adminChatGoesToAdminsOnlyAndWinsOverStaffChat() {
        staff("SacAdmin");
        CraftPlayer helper = join("SacHelper");
        // The helper gets only iutils.staff, enough for staff chat but, as checked below, not for
        // admin chat.
        allow(helper, "iutils.staff");

        RUNNING.run("cmd SacAdmin ac admins only");
        RUNNING.awaitReceived("CONSOLE", "[A] [Test] SacAdmin: admins only");
        RUNNING.awaitReceived("SacAdmin", "[A] [Test] SacAdmin: admins only");
        // The helper has iutils.staff yet saw nothing, so admin chat needs more than that
        // permission.
        assertEquals(0, count("SacHelper", "admins only"));

        // Both toggles end up on, and the chat line arrives marked [A], so admin chat takes
        // precedence over staff chat.
        RUNNING.run("cmd SacAdmin adminchat", "cmd SacAdmin sc", "chat SacAdmin both toggles on");
        RUNNING.awaitReceived("SacAdmin", "You enabled your adminchat.");
        RUNNING.awaitReceived("SacAdmin", "[A] [Test] SacAdmin: both toggles on");

        // Only admin chat is switched off; staff chat is still on, so the next line falls back to
        // staff chat and reaches the helper.
        RUNNING.run("cmd SacAdmin ac", "chat SacAdmin staff chat again");
        RUNNING.awaitReceived("SacAdmin", "You disabled your adminchat.");
        RUNNING.awaitReceived("SacHelper", "[S] [Test] SacAdmin: staff chat again");
        // Turns staff chat off too, so the stored toggle is off when the test ends.
        RUNNING.run("cmd SacAdmin sc");
        RUNNING.awaitReceived("SacAdmin", "You disabled your staffchat.");
    }

    @Test
    void notificationsOffKeepsStaffMessagesAway() {
        staff("SntQuiet");
        staff("SntTalker");

        // tsm flips the notifications toggle; the first use disables it, and the User reflects it.
        RUNNING.run("cmd SntQuiet tsm");
        RUNNING.awaitReceived("SntQuiet", "You disabled your notifications.");
        assertTrue(User.getByPlayer(RUNNING.player("SntQuiet")).isNotificationsDisabled());
        // The console line for the second command is awaited so that both commands have run before
        // the quiet player's lines are counted.
        RUNNING.run("cmd SntTalker sc while quiet", "cmd SntTalker ac admin while quiet");
        RUNNING.awaitReceived("CONSOLE", "SntTalker: admin while quiet");
        assertEquals(0, count("SntQuiet", "while quiet"));

        // With notifications off the player can still send: the sender gets a reminder and other
        // staff receive the message.
        RUNNING.run("cmd SntQuiet sc I still talk");
        RUNNING.awaitReceived("SntQuiet", "Your notifications are disabled, your message has still been sent.");
        RUNNING.awaitReceived("SntTalker", "[S] [Test] SntQuiet: I still talk");

        // notifications is another name for the same toggle; once it is on again, staff messages
        // reach the player.
        RUNNING.run("cmd SntQuiet notifications", "cmd SntTalker sc loud again");
        RUNNING.awaitReceived("SntQuiet", "You enabled your notifications.");
        RUNNING.awaitReceived("SntQuiet", "[S] [Test] SntTalker: loud again");
    }

    @Test
    void staffConnectSwitchAndLeaveAreAnnounced() {
        // The watcher is staff, so it receives the connect and disconnect announcements.
        staff("SjnWatcher");
        // iutils.staff comes from the mover's rank.
        CraftPlayer mover = join("SjnMover");
        // The User is kept so rank membership and lastServer can be polled directly.
        User user = User.getByPlayer(mover);
        // Each rank step is paired with a condition that shows it took effect: the rank exists, it
        // carries iutils.staff, and the mover holds it.
        Players.retry("rank create SStaff", () -> Rank.doesRankExist("SStaff"));
        Players.retry("rank addperm SStaff iutils.staff", () -> Rank.getByName("SStaff").getPermissions().contains("iutils.staff"));
        Players.retry("grant SjnMover SStaff perm test", () -> user.hasRank(Rank.getByName("SStaff")));
        // Waits until the permission granted through the rank reaches the online player.
        RunningPlugin.await(() -> mover.hasPermission("iutils.staff"));

        // A staff quit announces the disconnect and clears lastServer; the test waits for null
        // before joining again.
        RUNNING.run("quit SjnMover");
        RUNNING.awaitReceived("SjnWatcher", "[S] SjnMover disconnected from Test.");
        RunningPlugin.await(() -> user.getLastServer() == null);
        RUNNING.run("join SjnMover");
        RUNNING.awaitReceived("SjnWatcher", "[S] SjnMover connected to Test.");
        // A plain join stores this server's name as lastServer.
        assertEquals("Test", IMongo.getPlayers().find(Filters.eq("name", "SjnMover")).first().getString("lastServer"));

        // still recorded on Hub, as when Hub's quit has not landed yet: no leave here, a switch on join
        User.getByPlayer(RUNNING.player("SjnMover")).setLastServer("Hub");
        // With lastServer reading Hub, this quit neither announces a disconnect nor overwrites it,
        // as the wait on the stored value shows.
        RUNNING.run("quit SjnMover");
        RunningPlugin.await(() -> "Hub".equals(IMongo.getPlayers().find(Filters.eq("name", "SjnMover")).first().getString("lastServer")));
        RUNNING.run("join SjnMover");
        // The join finds Hub recorded and announces a switch instead of a connect.
        RUNNING.awaitReceived("SjnWatcher", "[S] SjnMover joined Test from Hub.");
        // Only the first quit produced a disconnect line.
        assertEquals(1, count("SjnWatcher", "SjnMover disconnected"));
    }
}
