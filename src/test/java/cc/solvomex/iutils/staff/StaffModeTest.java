/*
 * Checks staff mode, vanish and hide-staff on the shared RUNNING host. Tests send commands and
 * simulated actions such as hold, use and close, then read game modes, inventory slots and canSee
 * between players. Staff mode swaps in a kit and creative mode, and turning it off must give back
 * the earlier inventory and game mode. Vanish hides a staff member from players without staff
 * rights, while hidestaff hides vanished staff from one viewer only. Players.leaveAll runs after
 * each test.
 */
package cc.solvomex.iutils.staff;

import cc.solvomex.iutils.commands.staffutils.HideStaffCommand;
import cc.solvomex.iutils.user.User;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;
import org.bukkit.inventory.PlayerInventory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static cc.solvomex.iutils.staff.Players.RUNNING;
import static cc.solvomex.iutils.staff.Players.join;
import static cc.solvomex.iutils.staff.Players.staff;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Staff mode and its items, vanish and hide-staff.
 */
class StaffModeTest {

    @AfterEach
    void leave() {
        Players.leaveAll();
    }

    @Test
    void staffModeKitWorksAndEverythingIsRestored() {
        CraftPlayer mod = staff("SsmMod");
        CraftPlayer member = join("SsmMember");
        // Sets a known state before staff mode: a skull in slot 0 and game mode 2, which is
        // adventure. The member is refused the staff command.
        RUNNING.run("cmd SsmMod skull SsmMember", "cmd SsmMod gm 2", "cmd SsmMember staff");
        RUNNING.awaitReceived("SsmMember", "You don't have permissions to execute this command.");
        // The same inventory object is read before and after the kit swap to check it is restored
        // in place.
        PlayerInventory inventory = mod.getInventory();

        RUNNING.run("cmd SsmMod staffmode");
        RUNNING.awaitReceived("SsmMod", "You have enabled your staffmode");
        assertEquals(GameMode.CREATIVE, mod.getGameMode());
        // Expected item type for hotbar slots 0 to 8; null marks an empty slot.
        Material[] kit = {Material.COMPASS, Material.BOOK, Material.CARPET, Material.WOOD_AXE, null, null, null,
                Material.SKULL_ITEM, Material.INK_SACK};
        for (int slot = 0; slot < kit.length; slot++) {
            // getItem gives null for an empty slot, so the type is read only when an item is
            // present.
            assertEquals(kit[slot], inventory.getItem(slot) == null ? null : inventory.getItem(slot).getType());
        }
        // Entering staff mode also vanishes the mod from the member.
        assertFalse(member.canSee(mod));

        // Slot 1 holds the book; using it on a player opens that player's live inventory, which
        // assertSame checks by identity.
        RUNNING.run("hold SsmMod 1", "use SsmMod player SsmMember");
        RUNNING.awaitReceived("SsmMod", "Opened inventory of SsmMember.");
        assertSame(member.getInventory(), mod.getOpenInventory().getTopInventory());

        // Using the kit on a chest opens it silently, in a view titled [S] Chest.
        RUNNING.run("close SsmMod", "use SsmMod chest");
        RUNNING.awaitReceived("SsmMod", "Opened chest silently.");
        assertEquals("[S] Chest", mod.getOpenInventory().getTitle());
        assertEquals(Material.PAPER, mod.getOpenInventory().getTopInventory().getItem(0).getType());

        // Slot 7, the skull item, teleports the user to a random place when used on air.
        RUNNING.run("close SsmMod", "hold SsmMod 7", "use SsmMod air");
        RUNNING.awaitReceived("SsmMod", "You have been randomly teleported to");

        // Slot 8, the ink sack, toggles vanish. Staff mode left it on, so this first use turns it
        // off and the item's name changes to offer vanishing again.
        RUNNING.run("hold SsmMod 8", "use SsmMod air");
        RUNNING.awaitReceived("SsmMod", "You have disabled your vanish");
        assertTrue(member.canSee(mod));
        assertEquals("Become Invisible", org.bukkit.ChatColor.stripColor(inventory.getItem(8).getItemMeta().getDisplayName()));
        RUNNING.run("use SsmMod air");
        RUNNING.awaitReceived("SsmMod", "You have enabled your vanish");

        // h without an argument only shows usage; mod is another name for the staff mode toggle.
        RUNNING.run("cmd SsmMod h now", "cmd SsmMod mod");
        RUNNING.awaitReceived("SsmMod", "Usage: /h");
        RUNNING.awaitReceived("SsmMod", "You have disabled your staffmode");
        // Turning staff mode off restores adventure mode, the skull in slot 0 and the empty slot 1
        // from before the kit.
        assertEquals(GameMode.ADVENTURE, mod.getGameMode());
        assertEquals(Material.SKULL_ITEM, inventory.getItem(0).getType());
        assertEquals(null, inventory.getItem(1));
        assertTrue(member.canSee(mod));
        assertFalse(User.getByPlayer(mod).isStaffMode());
    }

    @Test
    void vanishHidesFromNonStaffOnly() {
        CraftPlayer vanisher = staff("SvnStaff");
        CraftPlayer watcher = staff("SvnWatcher");
        CraftPlayer member = join("SvnMember");

        RUNNING.run("cmd SvnStaff v");
        RUNNING.awaitReceived("SvnStaff", "You have enabled your vanish");
        assertFalse(member.canSee(vanisher));
        // The watcher is staff, so vanish leaves it able to see.
        assertTrue(watcher.canSee(vanisher));
        // A player joining after the vanish is also hidden from, so vanish is applied on join too.
        assertFalse(join("SvnLate").canSee(vanisher));

        RUNNING.run("cmd SvnStaff vanish");
        RUNNING.awaitReceived("SvnStaff", "You have disabled your vanish");
        assertTrue(member.canSee(vanisher));
        // The late joiner sees the player again once vanish is off.
        assertTrue(RUNNING.player("SvnLate").canSee(vanisher));
    }

    @Test
    void hideStaffHidesVanishedStaffFromTheViewerOnly() {
        CraftPlayer hider = staff("ShsHider");
        CraftPlayer seer = staff("ShsSeer");
        CraftPlayer vanisher = staff("ShsVanisher");
        // The finally block undoes state that outlives the players: the static hide-staff set and
        // the vanish.
        try {
            RUNNING.run("cmd ShsHider hidestaff", "cmd ShsVanisher v");
            RUNNING.awaitReceived("ShsHider", "You have disabled visibility of staff-members.");
            // hidestaff hides the vanished staff member from the hider only; other staff still see
            // them.
            assertFalse(hider.canSee(vanisher));
            assertTrue(seer.canSee(vanisher));

            // The hider now vanishes too; everyone else here is staff, so they still see it.
            RUNNING.run("cmd ShsHider v");
            assertTrue(seer.canSee(hider));
            assertTrue(vanisher.canSee(hider));

            // joining later: the same rule
            RUNNING.run("quit ShsHider", "join ShsHider", "quit ShsSeer", "join ShsSeer");
            // A rejoin gives a new player object, so the reference is fetched again.
            hider = RUNNING.player("ShsHider");
            assertFalse(hider.canSee(vanisher));
            assertTrue(RUNNING.player("ShsSeer").canSee(vanisher));

            RUNNING.run("cmd ShsHider showstaff");
            RUNNING.awaitReceived("ShsHider", "You have enabled visibility of staff-members.");
            assertTrue(hider.canSee(vanisher));
        } finally {
            // Drops the hider from the static hide-staff set and ends the vanish, so neither
            // reaches later tests.
            HideStaffCommand.getHideStaff().remove(hider.getUniqueId());
            RUNNING.run("cmd ShsVanisher v");
        }
    }
}
