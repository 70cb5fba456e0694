/*
 * Drives the punishment history menu end to end on the running test server. Console commands
 * create bans, mutes, blacklists, strikes and warns, the awaits hold each step until the stored
 * documents appear, and simulated clicks walk the inventory menus by slot, each click waiting for
 * the title it should open. The tests share the Punish helpers and one RunningPlugin instance, and
 * each test's players quit afterwards. The private helpers read the staff member's open menu,
 * strip colour codes from titles and item names, and capture /alts output through an in-memory
 * sender.
 */
package cc.solvomex.iutils.punishments;

import cc.solvomex.iutils.RunningPlugin;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.utils.mongodb.IMongo;

import com.mongodb.client.model.Filters;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static cc.solvomex.iutils.punishments.Punish.RUN;
import static cc.solvomex.iutils.punishments.Punish.cmd;
import static cc.solvomex.iutils.punishments.Punish.console;
import static cc.solvomex.iutils.punishments.Punish.count;
import static cc.solvomex.iutils.punishments.Punish.join;
import static cc.solvomex.iutils.punishments.Punish.received;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HistoryTest {

    @AfterEach
    void leave() {
        // Runs after every test, so the players joined through Punish.join quit and the next test
        // starts without them.
        Punish.leaveAll();
    }

    @Test
    void historyMenuShowsEachHistoryAndLiftsActiveEntries() {
        CraftPlayer staff = join("PHStaff", "10.55.4.1");
        join("PHist", "10.55.4.2");
        // Op gives the staff member the full history menu, with strikes and blacklists included,
        // and the target quits so every punishment below is applied to an offline account.
        RUN.run("op PHStaff", "quit PHist");
        console("tempban PHist 1d cheating");
        console("mute PHist spam");
        console("blacklist PHist chargeback");
        // The console commands complete asynchronously, so the menu is opened only once all three
        // active documents exist; otherwise its counts could read 0.
        RunningPlugin.await(() -> count(IMongo.getActiveBans(), "PHist") == 1 && count(IMongo.getActiveMutes(), "PHist") == 1
                && count(IMongo.getActiveBlacklists(), "PHist") == 1);
        received(staff, "PHist was blacklisted by Console");

        cmd(staff, "c PHist");
        assertEquals("History: PHist", title(staff));
        // With full access the categories sit at slots 0 (mutes), 2 (bans), 4 (strikes), 6 (warns)
        // and 8 (blacklists), and each bracket holds that category's count, here 1, 1, 0, 0 and 1.
        assertTrue(name(staff, 2).startsWith("Bans [1]"));
        assertTrue(name(staff, 0).startsWith("Mutes [1]") && name(staff, 4).startsWith("Strikes [0]")
                && name(staff, 6).startsWith("Warns [0]") && name(staff, 8).startsWith("Blacklists [1]"));

        // The active entry comes first; clicking it lifts the ban. The back button returns.
        click(staff, 2, "Bans: PHist (1/1)");
        // Slot 9 holds the first entry of the list, and the test pins the item's data value 10 for
        // this active ban.
        assertEquals(10, top(staff).getItem(9).getDurability());
        // A raw click is used because lifting the ban does not change the menu title, which the
        // click helper waits for.
        RUN.run("click PHStaff 9");
        RUN.awaitReceived("CONSOLE", "PHist was silently unbanned by Console");
        // The lifted ban stays in the all-bans collection, marked with the reason "Unbanned".
        assertEquals("Unbanned", Punish.newest(IMongo.getAllBans(), "PHist").getString("unbanReason"));
        // Slot 4 of a category menu is the back button to the history overview.
        click(staff, 4, "History: PHist");
        click(staff, 0, "Mutes: PHist (1/1)");
        RUN.run("click PHStaff 9");
        // No announcement is awaited for the mute, so the test waits on the active collection
        // emptying instead.
        RunningPlugin.await(() -> count(IMongo.getActiveMutes(), "PHist") == 0);
        click(staff, 4, "History: PHist");
        click(staff, 8, "Blacklists: PHist (1/1)");
        RUN.run("click PHStaff 9");
        RunningPlugin.await(() -> count(IMongo.getActiveBlacklists(), "PHist") == 0);
        click(staff, 4, "History: PHist");
        // Strikes and warns have no entries here, yet their menus still open as page 1 of 1.
        click(staff, 4, "Strikes: PHist (1/1)");
        click(staff, 4, "History: PHist");
        click(staff, 6, "Warns: PHist (1/1)");
        RUN.run("close PHStaff");
    }

    @Test
    void historyPagesAndWhatOtherStaffSee() {
        CraftPlayer staff = join("PHPager", "10.55.4.10");
        join("PHPaged", "10.55.4.11");
        RUN.run("op PHPager", "quit PHPaged");
        // 37 warns give exactly two pages, so a page holds between 19 and 36 entries: with 18
        // there would be three pages, with 37 only one.
        String[] warns = new String[37];
        for (int i = 0; i < warns.length; i++) {
            warns[i] = "console warn PHPaged note" + i;
        }
        RUN.run(warns);
        // All 37 warns must be stored before the menu opens, or the count and the number of pages
        // would be off.
        RunningPlugin.await(() -> count(IMongo.getWarns(), "PHPaged") == 37);

        cmd(staff, "history PHPaged");
        // In a category menu slot 8 moves to the next page and slot 0 back to the previous one,
        // unlike their meaning in the overview.
        click(staff, 6, "Warns: PHPaged (1/2)");
        click(staff, 8, "Warns: PHPaged (2/2)");
        click(staff, 0, "Warns: PHPaged (1/2)");

        // Without iutils.admin only mutes, bans and warns are shown.
        RUN.run("deop PHPager");
        // Without op the player would lose the history command too, so only its permission is
        // granted back.
        console("user addperm PHPager iutils.command.history");
        RunningPlugin.await(() -> staff.hasPermission("iutils.command.history"));
        cmd(staff, "hist PHPaged");
        // The title is awaited rather than asserted because the command opens the menu
        // asynchronously.
        RunningPlugin.await(() -> title(staff).equals("History: PHPaged"));
        // Without admin access the layout shifts: mutes move to slot 2, bans to 4, and warns stay
        // at 6 with all 37 counted.
        assertTrue(name(staff, 2).startsWith("Mutes") && name(staff, 4).startsWith("Bans") && name(staff, 6).startsWith("Warns [37]"));
        // Slot 8 is empty because the blacklist category is not offered.
        assertEquals(null, top(staff).getItem(8));
        RUN.run("close PHPager");
    }

    @Test
    void altsAreRecordedAtLoginAndListedByState() {
        CraftPlayer first = join("PHAlt1", "10.55.4.20");
        // The first account's address must be stored before the others join from it, or they would
        // not be linked to it.
        RunningPlugin.await(() -> IMongo.getPlayers().find(Filters.eq("name", "PHAlt1")).first().get("address") != null);
        for (String alt : new String[] { "PHAlt2", "PHAlt3", "PHAlt4" }) {
            // Each alt joins from the same address and quits, so it is listed as offline.
            join(alt, "10.55.4.20");
            RUN.run("quit " + alt);
        }
        // Every alt document links one later account to PHAlt1 through its UUID, so the three
        // joins give three documents.
        RunningPlugin.await(() -> IMongo.getAlts().countDocuments(Filters.eq("alt", first.getUniqueId().toString())) == 3);
        // PHAlt3 and PHAlt4 get different states, while PHAlt2 stays an unpunished offline
        // account.
        console("ban PHAlt3 cheating");
        console("blacklist PHAlt4 chargeback");
        RunningPlugin.await(() -> count(IMongo.getActiveBans(), "PHAlt3") == 1 && count(IMongo.getActiveBlacklists(), "PHAlt4") == 1);

        List<String> lines = alts("PHAlt1");
        assertEquals("PHAlt1's alts (Online, Offline, Banned, Blacklisted)", ChatColor.stripColor(lines.get(0)));
        // Names are coloured by state (grey offline, red banned, dark red blacklisted) and
        // separated by yellow commas, in the order the accounts joined.
        assertEquals(ChatColor.GRAY + "PHAlt2" + ChatColor.YELLOW + ", " + ChatColor.RED + "PHAlt3" + ChatColor.YELLOW + ", "
                + ChatColor.DARK_RED + "PHAlt4", lines.get(1));
        // Seen from PHAlt2, PHAlt1 is still online and is listed first in green; the yellow
        // separator codes are removed before comparing.
        assertEquals(ChatColor.GREEN + "PHAlt1", alts("PHAlt2").get(1).split(",")[0].replace(ChatColor.YELLOW.toString(), ""));

        // The "online" form of the command is switched off and answers with a fixed message.
        console("alts online");
        RUN.awaitReceived("CONSOLE", "Disabled due to lag.");
    }

    @Test
    void clearHistoryWipesPunishmentsButWarns() {
        join("PHClear", "10.55.4.30");
        // The target quits, so the reset is first checked on stored data alone.
        RUN.run("quit PHClear");
        console("tempban PHClear 1d x");
        console("mute PHClear y");
        console("strike PHClear z");
        console("warn PHClear w");
        // Each is announced before it is wiped: an announcement of a punishment already gone
        // throws in the subscriber and ends the subscription.
        RUN.awaitReceived("CONSOLE", "PHClear was banned by Console");
        RUN.awaitReceived("CONSOLE", "PHClear was muted by Console");
        RUN.awaitReceived("CONSOLE", "PHClear was warned by Console");
        RUN.awaitReceived("CONSOLE", "PHClear was silently striked by Console");

        // The reset is run only after all four announcements have arrived, as the earlier comment
        // requires.
        console("ch PHClear");

        RUN.awaitReceived("CONSOLE", "Reset the punishments of PHClear.");
        // Bans and mutes are checked in both the all and active collections, and the sum must
        // reach zero.
        RunningPlugin.await(() -> count(IMongo.getAllBans(), "PHClear") + count(IMongo.getActiveBans(), "PHClear")
                + count(IMongo.getAllMutes(), "PHClear") + count(IMongo.getActiveMutes(), "PHClear")
                + count(IMongo.getStrikes(), "PHClear") == 0);
        // The warn survives the reset.
        assertEquals(1, count(IMongo.getWarns(), "PHClear"));

        // An online target is reloaded: it may chat again and its history is empty.
        CraftPlayer online = join("PHClearOn", "10.55.4.31");
        CraftPlayer other = join("PHClearSeen", "10.55.4.32");
        console("mute PHClearOn y");
        console("strike PHClearOn z");
        received(other, "PHClearOn was muted by Console");
        RUN.awaitReceived("CONSOLE", "PHClearOn was silently striked by Console");
        // The cached User of the online target is read, so the test checks what the server holds
        // in memory and not only the database.
        User user = User.getByPlayer(online);
        RunningPlugin.await(() -> user.getActiveMute() != null && user.getStrikes().size() == 1);
        console("ch PHClearOn");
        // All three must clear: the active mute, the mute list and the strike list.
        RunningPlugin.await(() -> user.getActiveMute() == null && user.getMutes().isEmpty() && user.getStrikes().isEmpty());
        RUN.run("chat PHClearOn free again");
        // The chat reaching another player shows that the mute no longer blocks it.
        received(other, "free again");
    }

    private static Inventory top(CraftPlayer player) {
        // The top inventory is the opened menu, not the player's own inventory.
        return player.getOpenInventory().getTopInventory();
    }

    private static String title(CraftPlayer player) {
        return ChatColor.stripColor(player.getOpenInventory().getTitle());
    }

    private static String name(CraftPlayer player, int slot) {
        // getItem gives null for an empty slot, so callers pass only slots that hold an item.
        ItemStack item = top(player).getItem(slot);
        return ChatColor.stripColor(item.getItemMeta().getDisplayName());
    }

    private static void click(CraftPlayer player, int slot, String opens) {
        RUN.run("click " + player.getName() + " " + slot);
        // Every call waits for the new title and fails with the title it expected, so clicks that
        // keep the same title must use a raw click command instead.
        RunningPlugin.await(() -> title(player).equals(opens), "did not open " + opens);
    }

    /**
     * The lines /alts sends, colours kept.
     */
    private static List<String> alts(String name) {
        List<String> lines = new ArrayList<>();
        // The sender answers every permission and op check with true, so the command's checks
        // pass, and it keeps each line with its colour codes.
        CommandSender sender = new CommandSender() {
            public void sendMessage(String message) {
                lines.add(message);
            }
            public void sendMessage(String[] messages) {
                lines.addAll(List.of(messages));
            }
            public String getName() {
                return "PHAltsViewer";
            }
            public boolean hasPermission(String permission) {
                return true;
            }
            public boolean isOp() {
                return true;
            }
            public void setOp(boolean value) {
            }
            public PermissionAttachment addAttachment(Plugin plugin) {
                return null;
            }
            public void removeAttachment(PermissionAttachment attachment) {
            }
            public void recalculatePermissions() {
            }
        };
        // The command is dispatched on the server's main thread; the test thread only waits on the
        // collected lines.
        RUN.server.runOnMainThread(() -> RUN.server.dispatchCommand(sender, "alts " + name));
        // The reply is taken once it holds two lines: the header and the list of names.
        RunningPlugin.await(() -> lines.size() == 2);
        return lines;
    }
}
