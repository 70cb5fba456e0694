/*
 * Base for menu entries: each subclass must supply the item shown to a player, and a click does
 * nothing unless click is overridden.
 */
package cc.solvomex.iutils.utils.menu;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

public abstract class Button {

    public Button() {
    }

    public abstract ItemStack getItem(Player player);

    public void click(Player player, int slot, ClickType type, int hotbarButton) {
    }
}
