package cc.solvomex.iutils.utils.menu.buttons;

import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.ItemBuilder;
import cc.solvomex.iutils.utils.menu.Button;
import cc.solvomex.iutils.utils.menu.Menu;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

/**
 * Opens the previous menu when clicked.
 */
public class BackButton extends Button {

    private Menu previous;

    public BackButton(Menu previous) {
        this.previous = previous;
    }

    @Override
    public ItemStack getItem(Player player) {
        return new ItemBuilder(Material.REDSTONE_BLOCK)
                .setDisplayName(Menu.ACCENT_COLOR + "Back")
                .setLore(CC.MENU_BAR, Menu.MAIN_COLOR + "Click to go back.", CC.MENU_BAR)
                .build();
    }

    @Override
    public void click(Player player, int slot, ClickType clickType, int hotbarButton) {
        previous.openMenu(player);
    }
}
