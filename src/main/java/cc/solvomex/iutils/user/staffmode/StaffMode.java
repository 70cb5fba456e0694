/*
 * Switches a user's online player in and out of staff mode. Enabling stores the inventory, armor
 * and game mode in this object, clears the inventory, vanishes the player, sets creative and fills
 * the hotbar with tool items. Disabling restores the stored state and unvanishes. setVanished
 * controls visibility for everyone online and refreshes the slot-8 vanish toggle while staff mode
 * is on. The player is looked up from the user's UUID on every call, and each method does nothing
 * when that player is offline.
 */
package cc.solvomex.iutils.user.staffmode;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.commands.staffutils.HideStaffCommand;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.ItemBuilder;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class StaffMode {

    private User user;

    /**
     * These defaults are used only if staff mode is disabled before it has ever been enabled.
     */
    private ItemStack[] inventory = new ItemStack[46];
    private ItemStack[] armor = new ItemStack[4];
    private GameMode gameMode = GameMode.SURVIVAL;

    private boolean vanished = false;
    private boolean enabled = false;

    /*
     * StaffMode Items
     */
    private static final ItemStack compassItem = new ItemBuilder(Material.COMPASS).setDisplayName(CC.GOLD + "Teleport Compass").build();
    private static final ItemStack bookItem = new ItemBuilder(Material.BOOK).setDisplayName(CC.GOLD + "Examine Inventory").build();
    private static final ItemStack carpetItem = new ItemBuilder(Material.CARPET, (short) 1).setDisplayName(CC.GOLD + "Better Looking").build();
    // WorldEdit Wand
    private static final ItemStack worldEditItem = new ItemBuilder(Material.WOOD_AXE).setDisplayName(CC.GOLD + "WorldEdit").build();
    // Teleport to random Player
    private static final ItemStack skullItem = new ItemBuilder(Material.SKULL_ITEM, (short) 3).setDisplayName(CC.GOLD + "Random Teleport").build();

    public StaffMode(User user) {
        this.user = user;
    }

    /**
     * The message flag only controls the chat notice. The enabled field is updated last, so calls
     * made inside still see the previous state.
     */
    public void setEnabled(boolean enabled, boolean message) {
        Player player = getPlayer();
        if(player == null) return;

        if(enabled) {
            // Captured before the clear below so that disabling can put them back.
            inventory = player.getInventory().getContents();
            armor = player.getInventory().getArmorContents();
            gameMode = player.getGameMode();

            player.getInventory().clear();
            player.getInventory().setArmorContents(null);
            // Runs while enabled is still false, so setVanished does not place the toggle item
            // itself; slot 8 is filled explicitly below. Passing false suppresses the vanish
            // message so that only the staff mode message is sent.
            setVanished(true, false);
            player.setGameMode(GameMode.CREATIVE);

            player.getInventory().setItem(0, compassItem);
            player.getInventory().setItem(1, bookItem);
            player.getInventory().setItem(2, carpetItem);
            // Slot 3 stays empty for players without worldedit.wand.
            if (player.hasPermission("worldedit.wand")) player.getInventory().setItem(3, worldEditItem);
            player.getInventory().setItem(7, skullItem);
            // vanished was just set to true, so this item reads "Become Visible".
            player.getInventory().setItem(8, getVanishItem());

            if(message) player.sendMessage(IUtils.getInstance().getIMessages().get("StaffMode.Enabled"));
        }else {
            player.setGameMode(gameMode);
            // enabled is still true here, so setVanished writes a fresh toggle into slot 8, and
            // the contents restore below then overwrites it.
            setVanished(false, false);

            player.getInventory().setContents(inventory);
            player.getInventory().setArmorContents(armor);

            if(message) player.sendMessage(IUtils.getInstance().getIMessages().get("StaffMode.Disabled"));
        }

        this.enabled = enabled;
    }

    /**
     * Players without iutils.staff always lose sight of this player. Holders see them unless they
     * are in the hide-staff set. Unvanishing shows them to every online player. Only players
     * online right now are affected.
     */
    public void setVanished(boolean vanished, boolean message) {
        Player player = getPlayer();
        if(player == null) return;

        if(vanished) {
            for (Player current : Bukkit.getOnlinePlayers()) {
                if(!current.hasPermission("iutils.staff")) {
                    current.hidePlayer(player);
                    continue;
                }
                // Staff holders hide this player only if they are in the hide-staff set.
                if(HideStaffCommand.getHideStaff().contains(current.getUniqueId())) current.hidePlayer(player);
            }

            if(message) player.sendMessage(IUtils.getInstance().getIMessages().get("Vanish.Enabled"));
        }else {
            for (Player current : Bukkit.getOnlinePlayers()) {
                current.showPlayer(player);
            }

            if(message) player.sendMessage(IUtils.getInstance().getIMessages().get("Vanish.Disabled"));
        }

        this.vanished = vanished;
        // While staff mode is on, the toggle is rebuilt so its label matches the new state.
        if(enabled) player.getInventory().setItem(8, getVanishItem());
    }

    public boolean isVanished() {
        return vanished;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /*
     * Player
     */

    public Player getPlayer() {
        // Bukkit.getPlayer(UUID) returns null for an offline player, which is why each caller
        // checks for null.
        return Bukkit.getPlayer(user.getUuid());
    }

    /*
     * StaffMode Items
     */

    public ItemStack getVanishItem() {
        // Built on each call because it depends on vanished. True gives data value 8 and "Become
        // Visible"; false gives 10 and "Become Invisible".
        return new ItemBuilder(Material.INK_SACK, (short) (vanished?8:10)).setDisplayName(CC.GOLD + "Become " + (vanished?"Visible":"Invisible")).build();
    }

    /**
     * Returns the shared static instance, not a new item.
     */
    public static ItemStack getBookItem() {
        return bookItem;
    }

    public static ItemStack getSkullItem() {
        return skullItem;
    }
}
