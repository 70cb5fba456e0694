/*
 * Checks chat tags: creating and deleting them, choosing one from the Tags menu, and locked tags
 * that need a per-tag permission. Menus are driven with awaitMenu and click from RankSteps. The
 * chosen tag's name is read back from the players collection through storedTag. RankSteps.leave
 * runs after each test.
 */
package cc.solvomex.iutils.tag;

import cc.solvomex.iutils.RunningPlugin;
import cc.solvomex.iutils.rank.RankSteps;
import cc.solvomex.iutils.user.tag.Tag;
import cc.solvomex.iutils.utils.mongodb.IMongo;

import com.mongodb.client.model.Filters;

import org.bukkit.ChatColor;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static cc.solvomex.iutils.rank.RankSteps.awaitMenu;
import static cc.solvomex.iutils.rank.RankSteps.click;
import static cc.solvomex.iutils.rank.RankSteps.grant;
import static cc.solvomex.iutils.rank.RankSteps.rank;
import static cc.solvomex.iutils.rank.RankSteps.running;
import static cc.solvomex.iutils.rank.RankSteps.slot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TagTest {

    @AfterEach
    void leave() {
        RankSteps.leave();
    }

    private static String storedTag(String name) {
        // Reads the tag field of the named player's record, which is null when no tag is set.
        return IMongo.getPlayers().find(Filters.eq("name", name)).first().getString("tag");
    }

    @Test
    void tagMenuSetsAndResetsTheChatTag() {
        // The reply shows the tag text without its colour code.
        running.run("join Rtagger 10.7.2.1", "op Rtagger", "cmd Rtagger tag add RtVip &a[VIP]", "cmd Rtagger tag");
        running.awaitReceived("Rtagger", "You created the tag RtVip. ([VIP])");
        awaitMenu("Rtagger", "Tags");
        click("Rtagger", "RtVip");
        running.awaitReceived("Rtagger", "You set your tag to [VIP].");
        // The record stores the tag's name, not its text.
        RunningPlugin.await(() -> "RtVip".equals(storedTag("Rtagger")));
        running.run("chat Rtagger hello");
        // In chat the tag follows the player's name.
        running.awaitReceived("Rtagger", "Rtagger [VIP]: hello");

        running.run("cmd Rtagger tag");
        awaitMenu("Rtagger", "Tags");
        click("Rtagger", "Reset Tag");
        running.awaitReceived("Rtagger", "You reset your tag.");
        // Resetting removes the stored tag so the field reads null.
        RunningPlugin.await(() -> storedTag("Rtagger") == null);
    }

    @Test
    void tagAddAndRemove() {
        // rtcash is refused as a duplicate of RtCash, so names are compared ignoring case; a tag
        // with no text only gets usage.
        running.run("join Rtagadmin 10.7.2.2", "op Rtagadmin", "join Rtagwearer 10.7.2.3", "op Rtagwearer",
                "cmd Rtagadmin tag add RtCash &e[$$] Rich", "cmd Rtagadmin tag add rtcash &b[X]", "cmd Rtagadmin tag add RtOnly");
        running.awaitReceived("Rtagadmin", "You created the tag RtCash. ([$$] Rich)");
        running.awaitReceived("Rtagadmin", "This tag already exists.");
        running.awaitReceived("Rtagadmin", "Usage: /tag add <name> <tag...>");
        // Each $ in the tag text is stored behind a backslash.
        assertEquals("&e[\\$\\$] Rich", IMongo.getTags().find(Filters.eq("name", "RtCash")).first().getString("tag"));

        running.run("cmd Rtagwearer tag");
        awaitMenu("Rtagwearer", "Tags");
        click("Rtagwearer", "RtCash");
        RunningPlugin.await(() -> "RtCash".equals(storedTag("Rtagwearer")));

        // Removing an unknown tag is reported, and delete is another name for remove.
        running.run("cmd Rtagadmin tag remove RtNone", "cmd Rtagadmin tag delete RtCash");
        running.awaitReceived("Rtagadmin", "This tag does not exists.");
        running.awaitReceived("Rtagadmin", "You deleted the tag RtCash.");
        assertFalse(Tag.doesTagExist("RtCash"));
        assertNull(IMongo.getTags().find(Filters.eq("name", "RtCash")).first());
        // Deleting a tag also clears it from the players wearing it.
        assertNull(storedTag("Rtagwearer"));
    }

    @Test
    void lockedTagsPointToTheStore() {
        // The rank grants the tag command and iutils.tag.rtmine, the per-tag node for RtMine in
        // lower case.
        rank("RtTagger", 5, "iutils.command.tag", "iutils.tag.rtmine");
        running.run("join Rtaglocked 10.7.2.4", "join Rtagowner 10.7.2.5", "op Rtagowner",
                "cmd Rtagowner tag add RtMine &c[Mine]", "cmd Rtagowner tag add RtTheirs &d[Theirs]");
        running.awaitReceived("Rtagowner", "You created the tag RtTheirs.");
        grant("Rtaglocked", "RtTagger", "perm");
        RunningPlugin.await(() -> running.player("Rtaglocked").hasPermission("iutils.tag.rtmine"));

        // The tag command permission does not extend to tag add.
        running.run("cmd Rtaglocked tag add RtNot x");
        running.awaitReceived("Rtaglocked", "You don't have permissions to execute this command.");
        running.run("cmd Rtaglocked tag");
        Inventory menu = awaitMenu("Rtaglocked", "Tags");
        // A tag the player lacks shows lore pointing to the store.
        String locked = ChatColor.stripColor(menu.getItem(slot(menu, "RtTheirs")).getItemMeta().getLore().toString());
        assertTrue(locked.contains("Buy this tag at store.examplemc.example."));
        click("Rtaglocked", "RtTheirs");
        // Clicking a locked tag leaves the Tags menu open and sets nothing.
        assertEquals("Tags", running.player("Rtaglocked").getOpenInventory().getTitle());
        click("Rtaglocked", "RtMine");
        running.awaitReceived("Rtaglocked", "You set your tag to [Mine].");
    }
}
