package cc.solvomex.iutils.utils.menu;

import cc.solvomex.iutils.IUtils;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;

/**
 * Hands menu clicks to their buttons and tells menus when they close. Menus are read-only, so
 * every click while one is open is cancelled.
 */
public class MenuListener implements Listener {

    private IUtils instance;

    public MenuListener(IUtils instance) {
        this.instance = instance;
        // The config is loaded by now.
        Menu.loadColors();
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }

        Player player = (Player) event.getWhoClicked();
        Menu menu = Menu.getOpenMenu(player);
        if (menu == null) {
            return;
        }

        Inventory top = event.getView().getTopInventory();
        if (top == null || !top.equals(menu.getInventory(player))) {
            return;
        }

        event.setCancelled(true);

        // Raw slots below the top inventory's size belong to the menu; the rest are the player's
        // own inventory.
        int slot = event.getRawSlot();
        if (slot < 0 || slot >= top.getSize()) {
            return;
        }

        Button button = menu.getButton(player, slot);
        if (button != null) {
            button.click(player, slot, event.getClick(), event.getHotbarButton());
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player)) {
            return;
        }

        Player player = (Player) event.getPlayer();
        Menu menu = Menu.getOpenMenu(player);
        if (menu == null || !event.getInventory().equals(menu.getInventory(player))) {
            return;
        }

        Menu.forget(player);

        // A menu turning its own page is not closed.
        if (!menu.isReplacing()) {
            menu.onClose(player);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Menu.forget(event.getPlayer());
    }
}
