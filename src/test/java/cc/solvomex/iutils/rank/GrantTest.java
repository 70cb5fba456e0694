/*
 * Checks rank grants on the running test server, using the RankSteps helpers to set up ranks with
 * a weight and permissions, to grant them, to edit them and to click menu items by name. Grants
 * are made by console command or through the Rank, Duration and Grants menus, where chat supplies
 * a custom duration, a removal reason or "cancel". Results are checked in the players document, in
 * chat replies and in webhook posts. Rank weights decide who may add or remove which rank, and
 * granted permissions must follow the grant when it starts, when the rank is edited, when it
 * lapses and when the holder joins later.
 */
package cc.solvomex.iutils.rank;

import cc.solvomex.iutils.RunningPlugin;
import cc.solvomex.iutils.user.rank.Rank;
import cc.solvomex.iutils.utils.mongodb.IMongo;

import com.mongodb.client.model.Filters;

import org.bson.Document;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static cc.solvomex.iutils.rank.RankSteps.awaitMenu;
import static cc.solvomex.iutils.rank.RankSteps.click;
import static cc.solvomex.iutils.rank.RankSteps.edit;
import static cc.solvomex.iutils.rank.RankSteps.forget;
import static cc.solvomex.iutils.rank.RankSteps.grant;
import static cc.solvomex.iutils.rank.RankSteps.rank;
import static cc.solvomex.iutils.rank.RankSteps.running;
import static cc.solvomex.iutils.rank.RankSteps.slot;
import static cc.solvomex.iutils.rank.RankSteps.staff;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GrantTest {

    @AfterEach
    void leave() {
        // Runs after every test so its players leave before the next one.
        RankSteps.leave();
    }

    private static Document stored(String name) {
        // Returns the first players document with that name, or null if none is stored.
        return IMongo.getPlayers().find(Filters.eq("name", name)).first();
    }

    @Test
    void grantCommandAppliesARank() {
        running.run("join Rgranted 10.7.1.1");
        rank("RgDirect", 20);
        // 30 days is reported as "1 Month/s".
        running.run("console grant Rgranted RgDirect 30d promotion");
        running.awaitReceived("CONSOLE", "You applied a RgDirect grant to Rgranted for 1 Month/s.");
        running.awaitReceived("Rgranted", "You have been applied an RgDirect grant for 1 Month/s.");
        assertEquals("RgDirect", stored("Rgranted").getString("rankName"));
        // The duration is stored in milliseconds: 30 days is 2,592,000,000, more than an int
        // holds, so the 30L keeps the arithmetic in long.
        assertEquals(30L * 24 * 3600 * 1000, stored("Rgranted").getLong("rankDuration"));
        // The webhook post is matched only by containing both the player's and the rank's names.
        RunningPlugin.await(() -> running.services.getWebhookPosts().stream()
                .anyMatch(post -> post.toString().contains("Rgranted") && post.toString().contains("RgDirect")));
    }

    @Test
    void grantMenusApplyARankAndCancelAtEachStep() {
        staff("Rgmenus", "10.7.1.2");
        running.run("join Rgmenu1 10.7.1.3");
        rank("RgMenu", 20);

        running.run("cmd Rgmenus grant Rgmenu1");
        awaitMenu("Rgmenus", "Rank: Rgmenu1");
        // Closing the Rank menu cancels the grant.
        running.run("close Rgmenus");
        running.awaitReceived("Rgmenus", "You canceled the grant procedure.");

        forget("Rgmenus");
        running.run("cmd Rgmenus grant Rgmenu1");
        awaitMenu("Rgmenus", "Rank: Rgmenu1");
        click("Rgmenus", "RgMenu");
        awaitMenu("Rgmenus", "Duration: RgMenu");
        // Closing the Duration menu cancels as well.
        running.run("close Rgmenus");
        running.awaitReceived("Rgmenus", "You canceled the grant procedure.");

        // Both duration choices lead to a chat prompt, where "cancel" aborts the grant.
        for (String duration : new String[] {"30 Days", "Custom"}) {
            forget("Rgmenus");
            running.run("cmd Rgmenus grant Rgmenu1");
            awaitMenu("Rgmenus", "Rank: Rgmenu1");
            click("Rgmenus", "RgMenu");
            awaitMenu("Rgmenus", "Duration: RgMenu");
            click("Rgmenus", duration);
            running.run("chat Rgmenus cancel");
            running.awaitReceived("Rgmenus", "You canceled the grant procedure.");
        }
        // None of the cancelled attempts stored a grant of the rank.
        assertFalse(stored("Rgmenu1").get("grants").toString().contains("RgMenu"));

        forget("Rgmenus");
        running.run("cmd Rgmenus grant Rgmenu1");
        awaitMenu("Rgmenus", "Rank: Rgmenu1");
        click("Rgmenus", "RgMenu");
        awaitMenu("Rgmenus", "Duration: RgMenu");
        click("Rgmenus", "Custom");
        running.awaitReceived("Rgmenus", "Please enter a duration in chat or type cancel to cancel.");
        // "5q" is rejected as a duration, "2d" is accepted, and the next chat line is taken as the
        // reason.
        running.run("chat Rgmenus 5q", "chat Rgmenus 2d", "chat Rgmenus helper promotion");
        running.awaitReceived("Rgmenus", "Please enter a valid duration.");
        running.awaitReceived("Rgmenus", "You applied a RgMenu grant to Rgmenu1 for 2 Day/s.");
        running.awaitReceived("Rgmenu1", "You have been applied an RgMenu grant for 2 Day/s.");
        // The reason is not shown to the player who receives the grant.
        assertFalse(running.player("Rgmenu1").getReceived().toString().contains("helper promotion"));
    }

    @Test
    void grantsMenuRemovesAGrantWithATypedReasonAndAddsOne() {
        staff("Rgremover", "10.7.1.4");
        running.run("join Rgholder 10.7.1.5");
        rank("RgHeld", 20);
        grant("Rgholder", "RgHeld", "perm");

        running.run("cmd Rgremover grants Rgholder");
        awaitMenu("Rgremover", "Grants: Rgholder");
        // Clicking a grant asks for a removal reason in chat, and "cancel" aborts it.
        click("Rgremover", "RgHeld");
        running.run("chat Rgremover cancel");
        running.awaitReceived("Rgremover", "You canceled the grant procedure.");

        running.run("cmd Rgremover grants Rgholder");
        awaitMenu("Rgremover", "Grants: Rgholder");
        click("Rgremover", "RgHeld");
        running.run("chat Rgremover demoted");
        running.awaitReceived("Rgremover", "You removed a RgHeld grant from Rgholder.");
        running.awaitReceived("Rgholder", "You have been removed from an RgHeld grant.");
        // With its only extra grant removed, the holder falls back to the default rank.
        assertEquals(Rank.getDefaultRank().getName(), stored("Rgholder").getString("rankName"));

        running.run("cmd Rgremover grants Rgholder");
        Inventory menu = awaitMenu("Rgremover", "Grants: Rgholder");
        // The removed grant stays in the menu with data value 8, and its lore shows the typed
        // reason.
        assertEquals(8, menu.getItem(slot(menu, "RgHeld")).getDurability());
        assertTrue(ChatColor.stripColor(menu.getItem(slot(menu, "RgHeld")).getItemMeta().getLore().toString()).contains("Removed Reason » demoted"));
        // The Add Grant item leads to the same Rank menu as the grant command.
        click("Rgremover", "Add Grant");
        awaitMenu("Rgremover", "Rank: Rgholder");
        running.run("close Rgremover");
    }

    @Test
    void weightsDecideWhoMayGrantAndRemove() {
        rank("RgLow", 30);
        rank("RgHigh", 50);
        rank("RgBottom", 10);
        // Rglow is opped so that permissions never block it; only the weights 10, 30 and 50
        // decide.
        running.run("join Rglow 10.7.1.6", "op Rglow", "join Rghigh 10.7.1.7", "join Rgtarget 10.7.1.8");
        grant("Rglow", "RgLow", "perm");
        grant("Rghigh", "RgHigh", "perm");

        // RgHigh (50) weighs more than Rglow's own rank (30), so it cannot be added.
        running.run("cmd Rglow grant Rgtarget RgHigh perm x");
        running.awaitReceived("Rglow", "Your weight is too low to add this rank.");
        // The target's rank (50) outweighs Rglow's, so even the light RgBottom cannot be given to
        // it.
        running.run("cmd Rglow grant Rghigh RgBottom perm x");
        running.awaitReceived("Rglow", "Your weight is too low to set this players rank.");
        // RgBottom (10) is below 30 and the target holds no heavier rank, so this grant succeeds.
        running.run("cmd Rglow grant Rgtarget RgBottom perm x");
        running.awaitReceived("Rgtarget", "You have been applied an RgBottom grant for Permanent.");
        running.run("cmd Rglow grant Rgtarget RgBottom perm x");
        running.awaitReceived("Rglow", "This player already has this rank.");

        // The last two commands, with duration "5q" and with no reason, each answer with the usage
        // line, so at least two are awaited.
        running.run("console grant Rgtarget RgNone perm x", "console grant Rnobody RgBottom perm x",
                "console grant Rgtarget RgLow 5q x", "console grant Rgtarget RgLow perm");
        running.awaitReceived("CONSOLE", "This rank does not exist.");
        running.awaitReceived("CONSOLE", "This player is not registered in our database.");
        RunningPlugin.await(() -> running.server.getConsoleReceived().stream()
                .filter(line -> line.equals("Usage: /grant <player> [rank] [duration|perm] [reason...]")).count() >= 2);

        forget("Rglow");
        // The menu path applies the same weight check as the command.
        running.run("cmd Rglow grant Rghigh");
        awaitMenu("Rglow", "Rank: Rghigh");
        click("Rglow", "RgBottom");
        running.awaitReceived("Rglow", "Your weight is too low to set this players rank.");
        running.run("close Rglow");

        running.run("cmd Rglow grants Rghigh");
        awaitMenu("Rglow", "Grants: Rghigh");
        click("Rglow", "RgHigh");
        running.awaitReceived("Rglow", "Your weight is too low to remove this rank.");

        // The default rank's grant cannot be removed.
        forget("Rglow");
        running.run("cmd Rglow grants Rgtarget");
        awaitMenu("Rglow", "Grants: Rgtarget");
        click("Rglow", Rank.getDefaultRank().getName());
        // Clicking the default rank's grant leaves the Grants menu open and asks for no reason.
        assertTrue(running.player("Rglow").getOpenInventory().getTitle().startsWith("Grants: "));
        running.run("close Rglow");
        assertFalse(running.player("Rglow").getReceived().toString().contains("Please enter a reason"));
    }

    @Test
    void grantedPermissionsApplyAtOnceOnJoinAndUntilTheGrantLapses() {
        rank("RgPerm", 15, "rg.perm");
        // Rgjoiner joins once and quits, so it is registered but offline for the last grant.
        running.run("join Rgperm 10.7.1.9", "join Rgjoiner 10.7.1.10", "quit Rgjoiner");
        Player player = running.player("Rgperm");
        assertFalse(player.hasPermission("rg.perm"));

        // A 3-second grant, so the expiry is seen within the test.
        grant("Rgperm", "RgPerm", "3s");
        RunningPlugin.await(() -> player.hasPermission("rg.perm"));
        // Editing the rank gives the new permission to the online holder without a rejoin.
        edit("console rank addperm RgPerm rg.more");
        RunningPlugin.await(() -> player.hasPermission("rg.more"));

        running.awaitReceived("Rgperm", "Your RgPerm grant has expired.");
        RunningPlugin.await(() -> !player.hasPermission("rg.perm"));
        assertEquals(Rank.getDefaultRank().getName(), stored("Rgperm").getString("rankName"));
        // The lapsed grant stays stored, with the removal reason "Grant Expired".
        assertTrue(stored("Rgperm").get("grants").toString().contains("\"removedReason\":\"Grant Expired\""));

        running.run("console grant Rgjoiner RgPerm perm x");
        running.awaitReceived("CONSOLE", "You applied a RgPerm grant to Rgjoiner for Permanent.");
        running.run("join Rgjoiner 10.7.1.10");
        // A grant made while offline takes effect when the player joins.
        RunningPlugin.await(() -> running.player("Rgjoiner").hasPermission("rg.perm"));
    }

    @Test
    void everyRankEditReachesAnOnlineHolder() {
        rank("RgEdit", 16);
        running.run("join Rgedit 10.7.1.11");
        grant("Rgedit", "RgEdit", "perm");
        Player player = running.player("Rgedit");
        // Each edit, the prefix change included, must reach the online holder.
        edit("console rank addperm RgEdit rg.first");
        edit("console rank setprefix RgEdit &7[RgE]");
        edit("console rank addperm RgEdit rg.second");
        RunningPlugin.await(() -> player.hasPermission("rg.first") && player.hasPermission("rg.second"));
        running.run("chat Rgedit edited");
        // The chat line carries the prefix set by the edit, before the player's name.
        running.awaitReceived("Rgedit", "[RgE]Rgedit: edited");
    }
}
