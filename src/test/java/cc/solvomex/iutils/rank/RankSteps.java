package cc.solvomex.iutils.rank;

import cc.solvomex.iutils.RunningPlugin;
import cc.solvomex.iutils.user.rank.Rank;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Steps the rank, grant and menu tests share: ranks made from the console, menus read and clicked
 * by the names of their items.
 */
public final class RankSteps {

    public static final RunningPlugin running = RunningPlugin.get();

    private RankSteps() {
    }

    /**
     * Makes a rank have the weight and permissions, from the console, as far as it lacks them.
     */
    public static void rank(String name, int weight, String... permissions) {
        if (!Rank.doesRankExist(name)) {
            edit("console rank create " + name);
        }
        if (Rank.getByName(name).getWeight() != weight) {
            edit("console rank setweight " + name + " " + weight);
        }
        for (String permission : permissions) {
            if (!Rank.getByName(name).getPermissions().contains(permission)) {
                edit("console rank addperm " + name + " " + permission);
            }
        }
    }

    /**
     * An online op holding a rank of weight 70.
     */
    public static void staff(String name, String ip) {
        running.run("join " + name + " " + ip, "op " + name);
        rank("RStaff", 70);
        grant(name, "RStaff", "perm");
    }

    /**
     * Runs an action that changes a rank and waits until every server has refilled its rank cache
     * from it. A rank saves its whole document, so an edit made while an older refill is still
     * loading can be undone by it.
     */
    public static void edit(String action) {
        settle();
        List<Rank> before = Rank.getRanks();
        running.run(action);
        RunningPlugin.await(() -> Rank.getRanks() != before, "no rank refill after " + action);
    }

    /**
     * Waits until the rank cache has not been refilled for 200 ms, so no earlier change is still
     * on its way.
     */
    public static void settle() {
        List<?>[] last = {Rank.getRanks()};
        long[] since = {System.currentTimeMillis()};
        RunningPlugin.await(() -> {
            if (Rank.getRanks() != last[0]) {
                last[0] = Rank.getRanks();
                since[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - since[0] >= 200;
        });
    }

    /**
     * A console grant, done once the target has been told.
     */
    public static void grant(String player, String rank, String time) {
        running.run("console grant " + player + " " + rank + " " + time + " test");
        running.awaitReceived(player, "You have been applied an " + rank + " grant");
    }

    /**
     * Lets the players of these tests leave after each test: the server holds only 20.
     */
    public static void leave() {
        for (Player player : running.server.getOnlinePlayers()) {
            if (player.getName().startsWith("R") || player.getName().equals("Steve")) {
                running.run("quit " + player.getName());
            }
        }
    }

    /**
     * Forgets what the player received so far, so a later wait sees only new lines.
     */
    public static void forget(String player) {
        running.player(player).getReceived().clear();
    }

    /**
     * Waits until the player has a menu open whose title starts with the text.
     */
    public static Inventory awaitMenu(String player, String title) {
        RunningPlugin.await(() -> ChatColor.stripColor(running.player(player).getOpenInventory().getTitle()).startsWith(title),
                player + " never opened \"" + title + "\"");
        return running.player(player).getOpenInventory().getTopInventory();
    }

    /**
     * Clicks the first item of the open menu whose name is the text.
     */
    public static void click(String player, String name) {
        running.run("click " + player + " " + slot(running.player(player).getOpenInventory().getTopInventory(), name));
    }

    public static int slot(Inventory menu, String name) {
        for (int slot = 0; slot < menu.getSize(); slot++) {
            ItemStack item = menu.getItem(slot);
            if (item != null && item.hasItemMeta() && name.equals(ChatColor.stripColor(item.getItemMeta().getDisplayName()))) {
                return slot;
            }
        }
        return fail("no \"" + name + "\" in \"" + menu.getTitle() + "\"");
    }
}
