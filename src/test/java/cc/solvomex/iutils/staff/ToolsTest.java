/*
 * Exercises everyday staff commands on the shared RUNNING host: teleport, game mode, clear, skull,
 * staff info, the user record command, the online list and ping. Each test pairs a staff player
 * with a member who, through allow, gets only a command's base permission node. This shows which
 * forms need rights beyond that node. Results are read from replies, positions, inventories and
 * stored records. Players.leaveAll runs after each test.
 */
package cc.solvomex.iutils.staff;

import cc.solvomex.iutils.RunningPlugin;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.utils.mongodb.IMongo;

import com.mongodb.client.model.Filters;


import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static cc.solvomex.iutils.staff.Players.RUNNING;
import static cc.solvomex.iutils.staff.Players.allow;
import static cc.solvomex.iutils.staff.Players.count;
import static cc.solvomex.iutils.staff.Players.join;
import static cc.solvomex.iutils.staff.Players.staff;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Teleport, game mode, clear, skull, staff info, user administration, the online list and ping.
 */
class ToolsTest {

    @AfterEach
    void leave() {
        Players.leaveAll();
    }

    @Test
    void teleportInItsFourFormsAndHere() {
        CraftPlayer staff = staff("StpStaff");
        CraftPlayer target = join("StpTarget");
        CraftPlayer member = join("StpMember");
        // The member gets only the base teleport node; the forms that move another player are
        // still refused below.
        allow(member, "iutils.command.teleport");

        // The coordinates form moves the sender, and the reply prints the numbers as doubles.
        RUNNING.run("cmd StpStaff tp 10 64 -5");
        RUNNING.awaitReceived("StpStaff", "You have been teleported to 10.0, 64.0, -5.0.");
        assertEquals(-5, staff.getLocation().getZ());
        RUNNING.run("cmd StpStaff teleport StpTarget");
        RUNNING.awaitReceived("StpStaff", "You have been teleported to StpTarget.");
        // Teleporting to a player puts the sender at the target's position, compared here by X.
        assertEquals(target.getLocation().getX(), staff.getLocation().getX());

        // A player followed by coordinates moves that player instead of the sender.
        RUNNING.run("cmd StpStaff tp StpTarget 1 2 3");
        RUNNING.awaitReceived("StpStaff", "You teleported StpTarget to 1.0, 2.0, 3.0.");
        assertEquals(3, target.getLocation().getZ());
        // Two names move the first player to the second.
        RUNNING.run("cmd StpStaff tp StpTarget StpStaff");
        RUNNING.awaitReceived("StpStaff", "You teleported StpTarget to StpStaff.");
        assertEquals(staff.getLocation().getZ(), target.getLocation().getZ());

        // The staff first moves to 7 64 7, then s pulls the target there, so the target's Z
        // becomes 7.
        RUNNING.run("cmd StpStaff tp 7 64 7", "cmd StpStaff s StpTarget");
        RUNNING.awaitReceived("StpStaff", "You teleported StpTarget to you.");
        assertEquals(7, target.getLocation().getZ());

        // An unknown name is reported offline, while the member's two-player tp and tphere are
        // both refused.
        RUNNING.run("cmd StpStaff tp StpNobody", "cmd StpMember tp StpTarget StpStaff", "cmd StpMember tphere StpTarget");
        RUNNING.awaitReceived("StpStaff", "This player is offline.");
        // Waits for both refusals; the target's Z still being 7 proves neither command moved it.
        RunningPlugin.await(() -> count("StpMember", "You don't have permissions to execute this command.") == 2);
        assertEquals(7, target.getLocation().getZ());
    }

    @Test
    void gamemodeClearAndSkull() {
        CraftPlayer staff = staff("SgmStaff");
        CraftPlayer member = join("SgmMember");
        // The member gets only the base gamemode and clear nodes, which cover acting on itself but
        // not on others.
        allow(member, "iutils.command.gamemode");
        allow(member, "iutils.command.clearinventory");

        // c and adventure are accepted as mode names, while x is not and shows the usage line.
        RUNNING.run("cmd SgmStaff gm c", "cmd SgmStaff gamemode adventure SgmMember", "cmd SgmStaff gm x");
        RUNNING.awaitReceived("SgmStaff", "You set your gamemode to CREATIVE.");
        RUNNING.awaitReceived("SgmStaff", "You set the gamemode of SgmMember to ADVENTURE.");
        RUNNING.awaitReceived("SgmStaff", "Usage: /gm <gamemode> [player]");
        assertEquals(GameMode.CREATIVE, staff.getGameMode());
        assertEquals(GameMode.ADVENTURE, member.getGameMode());
        // With the base node the member can switch itself with 0 (survival), but naming another
        // player shows usage and leaves the staff in creative.
        RUNNING.run("cmd SgmMember gm 0", "cmd SgmMember gm 1 SgmStaff");
        RUNNING.awaitReceived("SgmMember", "Usage: /gm <gamemode> [player]");
        assertEquals(GameMode.SURVIVAL, member.getGameMode());
        assertEquals(GameMode.CREATIVE, staff.getGameMode());

        // head is another name for skull and gives the named player's skull; skull without a name
        // shows usage.
        RUNNING.run("cmd SgmStaff head Notch", "cmd SgmStaff skull");
        RUNNING.awaitReceived("SgmStaff", "Successfully gave you the skull of Notch.");
        RUNNING.awaitReceived("SgmStaff", "Usage: /skull <player>");
        ItemStack skull = staff.getInventory().getItem(0);
        assertEquals(Material.SKULL_ITEM, skull.getType());
        assertEquals("Notch", ((SkullMeta) skull.getItemMeta()).getOwner());
        // The skull's display name is the owner's name in upper case.
        assertEquals("NOTCH", skull.getItemMeta().getDisplayName());

        // The book gives the clear something to remove.
        member.getInventory().addItem(new ItemStack(Material.BOOK));
        // The member cannot clear another player and only gets usage; the staff clears the member,
        // whose slot 0 empties while the staff's skull stays.
        RUNNING.run("cmd SgmMember clear SgmStaff", "cmd SgmStaff ci SgmMember");
        RUNNING.awaitReceived("SgmMember", "Usage: /clear [player]");
        RUNNING.awaitReceived("SgmStaff", "You have cleared the inventory of SgmMember.");
        assertNull(member.getInventory().getItem(0));
        assertEquals(skull, staff.getInventory().getItem(0));
        // Without an argument the command clears the sender's own inventory.
        RUNNING.run("cmd SgmStaff clearinventory");
        RUNNING.awaitReceived("SgmStaff", "You have cleared your inventory.");
        assertNull(staff.getInventory().getItem(0));
    }

    @Test
    void staffInfoTellsTheRequesterTheBanCount() {
        staff("SsiStaff");
        join("SsiMember");

        // Three requests: one from a member, which is refused, one for the staff player's own
        // record, and one for an unknown name.
        RUNNING.run("cmd SsiMember staffinfo SsiStaff", "cmd SsiStaff staffinfo SsiStaff", "cmd SsiStaff staffinfo SsiNobody");
        RUNNING.awaitReceived("SsiMember", "You don't have permissions to execute this command.");
        // The requester gets the ban count, zero here, so any received text containing 0 marks the
        // answer.
        RunningPlugin.await(() -> RUNNING.player("SsiStaff").getReceived().contains("0"));
        RUNNING.awaitReceived("SsiStaff", "This player is not registered in our database.");
        // The member never received a 0, so the count went only to the requester.
        assertFalse(RUNNING.player("SsiMember").getReceived().contains("0"));
    }

    @Test
    void userCommandShowsAndChangesRecords() {
        staff("SusStaff");
        CraftPlayer member = join("SusMember");

        // The member is refused, while staff with no arguments get the list of subcommands.
        RUNNING.run("cmd SusMember user", "cmd SusStaff user");
        RUNNING.awaitReceived("SusMember", "You don't have permissions to execute this command.");
        RUNNING.awaitReceived("SusStaff", "/user addpermlocal <player> <perm>");

        // One command at a time, each after the answer to the one before, as staff type them.
        RUNNING.run("cmd SusStaff user addperm SusMember essentials.fly");
        RUNNING.awaitReceived("SusStaff", "You added the permission essentials.fly to SusMember.");
        // addperm stores the node on the player's record in the players collection.
        RunningPlugin.await(() -> IMongo.getPlayers().find(Filters.eq("name", "SusMember")).first()
                .getList("permissions", String.class).contains("essentials.fly"));
        // Adding the same node again is detected and reported.
        RUNNING.run("cmd SusStaff user addperm SusMember essentials.fly");
        RUNNING.awaitReceived("SusStaff", "This player already has this permission.");
        // addpermlocal stores the node in the plug-in's permissions config, under users by UUID,
        // instead of the database.
        RUNNING.run("cmd SusStaff user addpermlocal SusMember local.node");
        RUNNING.awaitReceived("SusStaff", "You added the permission local.node to SusMember.");
        // Both nodes take effect on the online player.
        RunningPlugin.await(() -> member.hasPermission("essentials.fly") && member.hasPermission("local.node"));
        RunningPlugin.await(() -> RUNNING.plugin.getPermissionsConfig().getJsonObject("users")
                .get(member.getUniqueId().toString()).getAsJsonArray().toString().contains("local.node"));

        // Naming only a player lists the stored and local permissions, each with its count.
        RUNNING.run("cmd SusStaff user SusMember");
        RUNNING.awaitReceived("SusStaff", "Permissions » (1) essentials.fly");
        RUNNING.awaitReceived("SusStaff", "Local Permissions » (1) local.node");

        // The second delperm finds the node already gone and says so.
        RUNNING.run("cmd SusStaff user delperm SusMember essentials.fly", "cmd SusStaff user delperm SusMember essentials.fly",
                "cmd SusStaff user delpermlocal SusMember local.node");
        RUNNING.awaitReceived("SusStaff", "You removed the permission essentials.fly from SusMember.");
        RUNNING.awaitReceived("SusStaff", "This player does not have this permission.");
        RUNNING.awaitReceived("SusStaff", "You removed the permission local.node from SusMember.");
        RunningPlugin.await(() -> !member.hasPermission("essentials.fly") && !member.hasPermission("local.node"));

        // info reports the number of registered users and strikes, and clearcache reports the
        // users dropped; only fixed fragments are matched because the numbers vary.
        RUNNING.run("cmd SusStaff user info", "cmd SusStaff user clearcache");
        RUNNING.awaitReceived("SusStaff", "users registered.");
        RUNNING.awaitReceived("SusStaff", " strikes.");
        RUNNING.awaitReceived("SusStaff", "users from the cache.");
    }

    @Test
    void listShowsVanishedPlayersToStaffOnlyAndPingReadsTheConnection() {
        staff("SlsStaff");
        // SlsHidden vanishes before both list commands run; list and who both produce the online
        // list.
        staff("SlsHidden");
        CraftPlayer member = join("SlsMember");
        RUNNING.run("cmd SlsHidden v", "cmd SlsMember list", "cmd SlsStaff who");
        try {
            // The list header ends with online over maximum, /20, and awaitReceived returns the
            // whole matching line.
            String staffLine = RUNNING.awaitReceived("SlsStaff", "/20): ");
            String memberLine = RUNNING.awaitReceived("SlsMember", "/20): ");
            // Staff see the vanished player marked [V], alongside the member.
            assertTrue(staffLine.contains("[V] SlsHidden") && staffLine.contains("SlsMember"));
            assertFalse(memberLine.contains("SlsHidden"));
            assertTrue(memberLine.contains("SlsMember"));
        } finally {
            // Ends the vanish even if an assertion fails, so it does not affect the ping checks or
            // later tests.
            RUNNING.run("cmd SlsHidden v");
        }

        // Ping is set directly on the server-side handle, which the command reads.
        member.getHandle().ping = 42;
        RUNNING.player("SlsStaff").getHandle().ping = 7;
        // ms is another name for ping; the third call names a player who is not online.
        RUNNING.run("cmd SlsMember ping", "cmd SlsMember ms SlsStaff", "cmd SlsMember ping SlsNobody");
        RUNNING.awaitReceived("SlsMember", "Your ping is: 42");
        RUNNING.awaitReceived("SlsMember", "SlsStaff's ping is: 7");
        RUNNING.awaitReceived("SlsMember", "This player is offline.");
    }
}
