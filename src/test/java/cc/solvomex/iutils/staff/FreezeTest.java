/*
 * Walks players through the freeze states, read from User.getFreezeType and the title of the open
 * menu. A first freeze locks the player in the Frozen menu, admitting from it gives ADMITTED, the
 * next freeze command unlocks the inventory, and another unfreezes. Server-wide freeze, which
 * holds only non-staff, and panic, which unlocks without a menu, are covered too. A move step adds
 * 1 to X unless the player is held.
 */
package cc.solvomex.iutils.staff;

import cc.solvomex.iutils.RunningPlugin;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.utils.FreezeType;

import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static cc.solvomex.iutils.staff.Players.RUNNING;
import static cc.solvomex.iutils.staff.Players.allow;
import static cc.solvomex.iutils.staff.Players.count;
import static cc.solvomex.iutils.staff.Players.join;
import static cc.solvomex.iutils.staff.Players.moderator;
import static cc.solvomex.iutils.staff.Players.staff;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Freezing players, the whole server, and panic.
 */
class FreezeTest {

    @AfterEach
    void leave() {
        Players.leaveAll();
    }

    @Test
    void freezeLocksAdmitsUnlocksAndUnfreezes() throws Exception {
        moderator("SfzMod");
        CraftPlayer target = join("SfzTarget");
        User user = User.getByPlayer(target);

        RUNNING.run("cmd SfzMod ss SfzTarget");
        RUNNING.awaitReceived("SfzMod", "You froze SfzTarget.");
        RUNNING.awaitReceived("SfzTarget", "You have been frozen.");
        RUNNING.awaitReceived("SfzMod", "[S] [Test] SfzMod froze SfzTarget.");
        assertEquals(FreezeType.LOCKED, user.getFreezeType());
        assertEquals("Frozen", title(target));
        // The frozen notice repeats while the player stays frozen, so waiting for two copies
        // proves it is sent again.
        RunningPlugin.await(() -> count("SfzTarget", "You have been frozen by a staff member.") >= 2);
        double x = target.getLocation().getX();
        // A frozen player's move leaves X where it was.
        RUNNING.run("move SfzTarget");
        assertEquals(x, target.getLocation().getX());

        // Slot 13 of the Frozen menu opens the Admit? menu, and slot 11 there admits. The wait
        // gives the menu time to switch.
        RUNNING.run("click SfzTarget 13", "wait 200");
        assertEquals("Admit?", title(target));
        RUNNING.run("click SfzTarget 11");
        RUNNING.awaitReceived("SfzMod", "[S] [Test] SfzTarget admitted to cheating.");
        assertEquals(FreezeType.ADMITTED, user.getFreezeType());
        RunningPlugin.await(() -> "Frozen".equals(title(target)));

        // ss, freeze and screenshare act as one command here, each moving the state one step on,
        // so ADMITTED becomes UNLOCKED.
        RUNNING.run("cmd SfzMod freeze SfzTarget");
        RUNNING.awaitReceived("SfzMod", "You unlocked SfzTarget's inventory.");
        RUNNING.awaitReceived("SfzTarget", "Your inventory has been unlocked.");
        RUNNING.awaitReceived("SfzMod", "[S] [Test] SfzMod unlocked SfzTarget's inventory.");
        assertEquals(FreezeType.UNLOCKED, user.getFreezeType());
        RUNNING.run("wait 200");
        // With the inventory unlocked, the Frozen menu is gone and the player's own view, titled
        // Crafting, is open.
        assertEquals("Crafting", title(target));

        // The move runs right after the unfreeze and now adds 1 to X.
        RUNNING.run("cmd SfzMod screenshare SfzTarget", "move SfzTarget");
        RUNNING.awaitReceived("SfzTarget", "You have been unfrozen.");
        RUNNING.awaitReceived("SfzMod", "[S] [Test] SfzMod unfroze SfzTarget.");
        assertFalse(user.isFrozen());
        assertEquals(x + 1, target.getLocation().getX());
    }

    @Test
    void frozenMenuComesBackAndLeavingIsAnnounced() {
        staff("SfmStaff");
        CraftPlayer target = join("SfmTarget");

        // An op cannot be frozen, not even by themselves.
        RUNNING.run("cmd SfmStaff freeze SfmStaff");
        RUNNING.awaitReceived("SfmStaff", "You cannot freeze other staff-members");

        // Closing the Frozen menu does not release the player, because the menu comes back.
        RUNNING.run("console freeze SfmTarget", "close SfmTarget");
        RunningPlugin.await(() -> "Frozen".equals(title(target)));
        // Slot 13 opens Admit?, and slot 15 there goes back to Frozen without admitting, so the
        // state stays LOCKED.
        RUNNING.run("click SfmTarget 13", "click SfmTarget 15");
        RunningPlugin.await(() -> "Frozen".equals(title(target)));
        assertEquals(FreezeType.LOCKED, User.getByPlayer(target).getFreezeType());

        RUNNING.run("quit SfmTarget");
        RUNNING.awaitReceived("SfmStaff", "[S] [Test] SfmTarget logged out while frozen.");
    }

    @Test
    void freezeAllHoldsNonStaffOnly() {
        CraftPlayer staff = staff("SfaStaff");
        CraftPlayer member = join("SfaMember");
        // The freeze permission alone is not enough for freeze all, so SfaMember is refused before
        // the op freezes the server.
        allow(member, "iutils.command.freeze");
        try {
            RUNNING.run("cmd SfaMember freeze all");
            RUNNING.awaitReceived("SfaMember", "You don't have permissions to execute this command.");

            RUNNING.run("cmd SfaStaff freeze all");
            RUNNING.awaitReceived("SfaStaff", "You froze the server.");
            RUNNING.awaitReceived("SfaMember", "The server is now frozen.");
            RUNNING.awaitReceived("SfaStaff", "[S] [Test] SfaStaff froze the server.");
            double memberX = member.getLocation().getX();
            double staffX = staff.getLocation().getX();
            RUNNING.run("move SfaMember", "move SfaStaff");
            assertEquals(memberX, member.getLocation().getX());
            // The server freeze holds SfaMember in place but lets the staff op move.
            assertEquals(staffX + 1, staff.getLocation().getX());

            RUNNING.run("cmd SfaStaff freeze all");
            RUNNING.awaitReceived("SfaMember", "The server is no longer frozen.");
            RUNNING.awaitReceived("SfaStaff", "[S] [Test] SfaStaff unfroze the server.");
            RUNNING.run("move SfaMember");
            assertEquals(memberX + 1, member.getLocation().getX());
        } finally {
            // Lifts the server freeze even when an assertion fails, so later tests do not run on a
            // frozen server.
            RUNNING.plugin.getServerManager().setServerFrozen(false);
        }
    }

    @Test
    void panicFreezesWithoutTheMenu() {
        staff("SpnStaff");
        CraftPlayer player = join("SpnPlayer");
        allow(player, "iutils.command.panic");

        RUNNING.run("cmd SpnPlayer panic");
        RUNNING.awaitReceived("SpnPlayer", "You just entered panic mode.");
        RUNNING.awaitReceived("SpnStaff", "[S] [Test] SpnPlayer just entered panic mode.");
        // Panic sets UNLOCKED straight away and opens no Frozen menu.
        assertEquals(FreezeType.UNLOCKED, User.getByPlayer(player).getFreezeType());
        assertEquals("Crafting", title(player));

        RUNNING.run("console freeze SpnPlayer");
        RUNNING.awaitReceived("SpnPlayer", "You have been unfrozen.");
        assertNull(User.getByPlayer(player).getFreezeType());
        // Freezing the panicked player unfreezes them, and staff still saw the panic line only
        // once.
        assertTrue(count("SpnStaff", "SpnPlayer just entered panic mode.") == 1);
    }

    private static String title(CraftPlayer player) {
        return player.getOpenInventory().getTitle();
    }
}
