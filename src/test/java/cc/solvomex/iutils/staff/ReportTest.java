/*
 * Covers player requests for help and reports. Each goes to online staff as an [S] line, a report
 * is also stored in the Mongo reports collection, and a two-minute cooldown refuses a repeat.
 * Staff handle reports either from a paged menu, where a left click on the item named after the
 * target accepts, or with reports accept and deny, and handling removes the stored report. Players
 * joined through Players quit after each test.
 */
package cc.solvomex.iutils.staff;

import cc.solvomex.iutils.RunningPlugin;
import cc.solvomex.iutils.utils.mongodb.IMongo;

import com.mongodb.client.model.Filters;

import org.bson.Document;
import org.bukkit.ChatColor;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static cc.solvomex.iutils.staff.Players.RUNNING;
import static cc.solvomex.iutils.staff.Players.join;
import static cc.solvomex.iutils.staff.Players.staff;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

/**
 * Requests for help, reports and their handling.
 */
class ReportTest {

    @AfterEach
    void leave() {
        Players.leaveAll();
    }

    @Test
    void requestReachesStaffOnceInTwoMinutes() {
        staff("SrqStaff");
        join("SrqPlayer");

        RUNNING.run("cmd SrqPlayer helpop stuck in a wall");
        RUNNING.awaitReceived("SrqPlayer", "We have received your request.");
        RUNNING.awaitReceived("SrqStaff", "[S] [Test] SrqPlayer requested assistance: stuck in a wall");

        // request is refused right after the helpop, since the two share a cooldown. Without a
        // message it gets the usage line.
        RUNNING.run("cmd SrqPlayer request still stuck", "cmd SrqPlayer request");
        RUNNING.awaitReceived("SrqPlayer", "You need to wait 2 minutes between uses of this command.");
        RUNNING.awaitReceived("SrqPlayer", "Usage: /request <message...>");
    }

    @Test
    void reportReachesStaffAndIsStored() {
        staff("SrpStaff");
        join("SrpReporter");
        join("SrpTarget");

        // Reporting yourself and reporting a player who is not online are both refused.
        RUNNING.run("cmd SrpReporter report SrpReporter me", "cmd SrpReporter report SrpNobody x");
        RUNNING.awaitReceived("SrpReporter", "You cannot report yourself.");
        RUNNING.awaitReceived("SrpReporter", "This player is offline.");

        RUNNING.run("cmd SrpReporter report SrpTarget flying around");
        RUNNING.awaitReceived("SrpReporter", "We have received your report.");
        RUNNING.awaitReceived("SrpStaff", "[S] [Test] SrpReporter reported SrpTarget: flying around [Accept] [Deny]");
        // The report document keeps the reporter, the target, the reason and the server name Test.
        Document report = IMongo.getReports().find(Filters.eq("targetName", "SrpTarget")).first();
        assertEquals("SrpReporter", report.getString("playerName"));
        assertEquals("flying around", report.getString("reason"));
        assertEquals("Test", report.getString("server"));

        RUNNING.run("cmd SrpReporter report SrpTarget again");
        RUNNING.awaitReceived("SrpReporter", "You need to wait 2 minutes between uses of this command.");
        // The refused repeat stores nothing, so SrpTarget still has exactly one report.
        assertEquals(1, IMongo.getReports().countDocuments(Filters.eq("targetName", "SrpTarget")));
    }

    @Test
    void staffAcceptFromTheMenuAndDenyByCommand() {
        CraftPlayer staff = staff("SrhStaff");
        CraftPlayer target = join("SrhTarget");
        join("SrhOther");
        RUNNING.run("cmd SrhOther report SrhTarget xray", "cmd SrhTarget report SrhOther spam");
        // Waits for the report on SrhOther, from the later of the two commands, before opening the
        // menu.
        RunningPlugin.await(() -> IMongo.getReports().countDocuments(Filters.eq("targetName", "SrhOther")) == 1);

        RUNNING.run("cmd SrhStaff reports");
        Inventory menu = staff.getOpenInventory().getTopInventory();
        assertEquals("Reports (1/1)", menu.getTitle());
        // Each menu item is named after a reported player, so a left click on SrhTarget's item
        // accepts that report.
        RUNNING.run("click SrhStaff " + slotOf(menu, "SrhTarget") + " left");
        RUNNING.awaitReceived("SrhStaff", "You accepted the report of SrhTarget.");
        // Accepting teleports the staff member to the target and deletes the report.
        assertEquals(target.getLocation(), staff.getLocation());
        assertEquals(0, IMongo.getReports().countDocuments(Filters.eq("targetName", "SrhTarget")));

        // deny works by name from the command line, while accept for a player not on this server
        // is refused.
        RUNNING.run("cmd SrhStaff reports deny SrhOther", "cmd SrhStaff reports accept SrhNobody");
        RUNNING.awaitReceived("SrhStaff", "You denied the report of SrhOther.");
        RUNNING.awaitReceived("SrhStaff", "This player is not on your server.");
        assertEquals(0, IMongo.getReports().countDocuments(Filters.eq("targetName", "SrhOther")));

        RUNNING.run("cmd SrhOther reports");
        RUNNING.awaitReceived("SrhOther", "You don't have permissions to execute this command.");
    }

    @Test
    void aNewReportTakesAnIdNoOtherHolds() {
        CraftPlayer staff = staff("SriStaff");
        join("SriFirst");
        join("SriSecond");
        join("SriThird");
        // Two reports are made and the one on SriSecond is denied, so only the SriThird report
        // remains.
        RUNNING.run("cmd SriFirst report SriSecond spam", "cmd SriSecond report SriThird spam", "cmd SriStaff reports deny SriSecond");
        RUNNING.awaitReceived("SriStaff", "You denied the report of SriSecond.");

        RUNNING.run("cmd SriThird report SriFirst xray");
        RunningPlugin.await(() -> IMongo.getReports().countDocuments(Filters.eq("targetName", "SriFirst")) == 1);
        int third = IMongo.getReports().find(Filters.eq("targetName", "SriThird")).first().getInteger("id");
        // The new report on SriFirst must not reuse the id that the remaining SriThird report
        // holds.
        assertNotEquals(third, IMongo.getReports().find(Filters.eq("targetName", "SriFirst")).first().getInteger("id"));

        RUNNING.run("cmd SriStaff reports");
        Inventory menu = staff.getOpenInventory().getTopInventory();
        // slotOf throws if the item is missing, so these calls assert that both reports are in the
        // menu.
        slotOf(menu, "SriFirst");
        slotOf(menu, "SriThird");
    }

    /**
     * Returns the first slot, scanning from 0, whose item's colour-stripped display name equals
     * name.
     */
    private static int slotOf(Inventory menu, String name) {
        for (int slot = 0; slot < menu.getSize(); slot++) {
            ItemStack item = menu.getItem(slot);
            if (item != null && name.equals(ChatColor.stripColor(item.getItemMeta().getDisplayName()))) {
                return slot;
            }
        }
        throw new AssertionError(name + " is not in the menu");
    }
}
