/*
 * Drives the /rank command end to end on the shared running plug-in. Players join, run commands
 * and wait for chat replies, and the test then checks the rank cache, the Mongo ranks and players
 * collections and the permissions config. Commands that change a rank go through edit, which waits
 * for a rank cache refill, so each assertion sees the state that command produced. Each test uses
 * its own R-named players and ranks, and those players quit after every test.
 */
package cc.solvomex.iutils.rank;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.RunningPlugin;
import cc.solvomex.iutils.user.rank.Rank;
import cc.solvomex.iutils.utils.mongodb.IMongo;

import com.mongodb.client.model.Filters;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static cc.solvomex.iutils.rank.RankSteps.awaitMenu;
import static cc.solvomex.iutils.rank.RankSteps.click;
import static cc.solvomex.iutils.rank.RankSteps.edit;
import static cc.solvomex.iutils.rank.RankSteps.grant;
import static cc.solvomex.iutils.rank.RankSteps.rank;
import static cc.solvomex.iutils.rank.RankSteps.running;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RankCommandTest {

    /**
     * RankSteps.leave quits every online player whose name starts with R or is Steve, which
     * includes every player joined here.
     */
    @AfterEach
    void leave() {
        RankSteps.leave();
    }

    @Test
    void rankCommandsShapeARank() {
        running.run("join Rrank 10.7.0.1", "op Rrank", "join Rrankmate 10.7.0.9");
        // Makes sure RkMod exists at weight 40 beforehand, so the create below meets the
        // already-exists reply.
        rank("RkMod", 40);
        running.run("cmd Rrank rank create RkMod");
        running.awaitReceived("Rrank", "This rank already exists.");
        edit("cmd Rrank rank addperm RkMod rk.global");
        edit("cmd Rrank rank addpermlocal RkMod rk.local");
        edit("cmd Rrank rank setcolor RkMod &c");
        edit("cmd Rrank rank setchatcolor RkMod &7");
        edit("cmd Rrank rank setprefix RkMod &7[&cMod&7] &c");
        edit("cmd Rrank rank setsuffix RkMod &f the Great");
        running.awaitReceived("Rrank", "You set the suffix of RkMod to Example the Great.");

        Document stored = IMongo.getRanks().find(Filters.eq("name", "RkMod")).first();
        assertEquals("&7[&cMod&7] &c", stored.getString("prefix"));
        assertEquals(40, stored.getInteger("weight"));
        assertEquals(List.of("rk.global"), stored.get("permissions"));
        // Local permissions are not in the Mongo list checked above. They are kept in the config's
        // ranks object and found here by a substring match on its JSON text.
        assertTrue(IUtils.getInstance().getPermissionsConfig().getJsonObject("ranks").get("RkMod").toString().contains("rk.local"));

        grant("Rrankmate", "RkMod", "perm");
        running.run("cmd Rrank rank info RkMod");
        running.awaitReceived("Rrank", " Members » 1");
        running.awaitReceived("Rrank", " Prefix » [Mod] Rrank");
        running.awaitReceived("Rrank", " Local Permissions » (1) rk.local");
        running.run("cmd Rrank rank list");
        running.awaitReceived("Rrank", " - RkMod (Weight: 40)");

        edit("cmd Rrank rank delperm RkMod rk.global");
        edit("cmd Rrank rank delpermlocal RkMod rk.local");
        assertTrue(Rank.getByName("RkMod").getAllPermissions().isEmpty());

        // Deleting removes the Mongo document, the cached rank and the rank in Rrankmate's stored
        // grants, and the three checks below cover each.
        edit("cmd Rrank rank delete RkMod");
        running.awaitReceived("Rrank", "You deleted the rank RkMod.");
        assertNull(IMongo.getRanks().find(Filters.eq("name", "RkMod")).first());
        assertFalse(Rank.doesRankExist("RkMod"));
        assertFalse(IMongo.getPlayers().find(Filters.eq("name", "Rrankmate")).first().get("grants").toString().contains("RkMod"));
    }

    @Test
    void membersMenuOpensTheGrantMenuOfAMember() {
        running.run("join Rmembers 10.7.0.2", "op Rmembers", "join Rmember 10.7.0.3");
        rank("RkMember", 10);
        grant("Rmember", "RkMember", "30d");
        running.run("cmd Rmembers rank members RkMember");
        awaitMenu("Rmembers", "Members: RkMember");
        click("Rmembers", "Rmember");
        awaitMenu("Rmembers", "Rank: Rmember");
        running.run("close Rmembers");
    }

    @Test
    void helpListsTheArgumentsTheSenderMayUse() {
        running.run("join Rhelp 10.7.0.4", "op Rhelp", "cmd Rhelp rank", "join Rhelpless 10.7.0.5");
        running.awaitReceived("Rhelp", "Rank Help");
        running.awaitReceived("Rhelp", " /rank setsuffix <rank> <suffix...> » Set a ranks suffix");
        // Clearing Rhelp's lines lets the wait below see only the reply to rank bogus, which shows
        // that an unknown argument also prints the help.
        RankSteps.forget("Rhelp");
        running.run("cmd Rhelp rank bogus", "cmd Rhelpless rank");
        running.awaitReceived("Rhelp", " /rank list » List all ranks");
        running.awaitReceived("Rhelpless", "You don't have permissions to execute this command.");
    }

    @Test
    void inheritanceDefaultAndWeightRules() {
        running.run("join Rrules 10.7.0.6", "op Rrules", "join Rheir 10.7.0.10");
        // The child is made after the rank that inherits it.
        rank("RkParent", 30, "rk.parent");
        rank("RkChild", 5, "rk.child");
        grant("Rheir", "RkParent", "perm");
        // inherit toggles: the first call gives RkParent RkChild's permissions, and the repeat
        // below takes them away again.
        edit("console rank inherit RkParent RkChild");
        assertTrue(Rank.getByName("RkParent").getAllPermissions().contains("rk.child"));
        RunningPlugin.await(() -> running.player("Rheir").hasPermission("rk.child"));
        edit("console rank inherit RkParent RkChild");
        assertFalse(Rank.getByName("RkParent").getAllPermissions().contains("rk.child"));
        // Not run through edit, since an unknown rank changes nothing and no refill would follow.
        running.run("console rank inherit RkParent RkNone");
        running.awaitReceived("CONSOLE", "This rank does not exist.");

        // The former default is restored in finally, so an assertion failing here does not change
        // the default rank for later tests.
        String previous = Rank.getDefaultRank().getName();
        try {
            edit("console rank setdefault RkChild");
            assertEquals("RkChild", Rank.getDefaultRank().getName());
            running.run("join Rnewcomer 10.7.0.7");
            RunningPlugin.await(() -> "RkChild".equals(IMongo.getPlayers().find(Filters.eq("name", "Rnewcomer")).first().getString("rankName")));
        } finally {
            edit("console rank setdefault " + previous);
        }
        assertEquals(previous, Rank.getDefaultRank().getName());
        assertFalse(Rank.getByName("RkChild").isDefaultRank());

        // A player below the owner weight may not raise a rank above their own weight.
        grant("Rrules", "RkParent", "perm");
        // Rrules weighs 30 through RkParent. So 31 is refused, ten gets the usage line, and 30,
        // equal to their own weight, is accepted.
        running.run("cmd Rrules rank setweight RkChild 31", "cmd Rrules rank setweight RkChild ten");
        edit("cmd Rrules rank setweight RkChild 30");
        running.awaitReceived("Rrules", "You cannot set a weight that is higher than your own.");
        running.awaitReceived("Rrules", "Usage: /rank setweight <rank> <weight>");
        running.awaitReceived("Rrules", "You set the weight of RkChild to 30.");

        // Nor lower a rank that weighs more than their own.
        rank("RkAbove", 40);
        // Clears the earlier refusal so the wait below sees a new one. RkAbove's 40 exceeds
        // Rrules' 30, so even lowering it to 20 is refused.
        RankSteps.forget("Rrules");
        running.run("cmd Rrules rank setweight RkAbove 20");
        running.awaitReceived("Rrules", "You cannot set a weight that is higher than your own.");
        assertEquals(40, Rank.getByName("RkAbove").getWeight());
    }

    @Test
    void autorankBuildsTheStandardRanks() {
        running.run("join Rauto 10.7.0.8", "cmd Rauto autorank", "console autorank");
        running.awaitReceived("Rauto", "This is a console only command.");
        running.awaitReceived("CONSOLE", "You created the ranks Member, YouTuber");
        // autorank's ranks arrive over several cache refills, so all expectations are polled
        // together: Owner at 95, Mod holding iutils.staff, Member as default and 20 rank
        // documents.
        RunningPlugin.await(() -> Rank.doesRankExist("Owner") && Rank.getByName("Owner").getWeight() == 95
                && Rank.getByName("Mod").getAllPermissions().contains("iutils.staff")
                && Rank.getDefaultRank().getName().equals("Member") && IMongo.getRanks().countDocuments() == 20);
        // Waits until no refill has come for 200 ms, so autorank's refills cannot overwrite an
        // edit made by a later test.
        RankSteps.settle();
    }
}
