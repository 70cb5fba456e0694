/*
 * A three-row menu with a confirm button in slot 11 and a cancel button in slot 15. Clicking
 * either button stores its answer in confirmed and closes the inventory. That close runs onClose,
 * which hands confirmed to the callback.
 */
package cc.solvomex.iutils.menu;

import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.ItemBuilder;
import cc.solvomex.iutils.utils.TypeCallable;
import cc.solvomex.iutils.utils.menu.Button;
import cc.solvomex.iutils.utils.menu.Menu;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

/**
 * Yes/no question. Closing hands the answer to the callback: true after a click on confirm, false
 * after cancel or a close without a click.
 */
public class ConfirmationMenu extends Menu {

    private String title;
    private TypeCallable<Boolean> callback;
    /**
     * Stays false unless the confirm button is clicked.
     */
    private boolean confirmed;

    public ConfirmationMenu(String title, TypeCallable<Boolean> callback) {
        this.title = title;
        this.callback = callback;
    }

    @Override
    public String getTitle(Player player) {
        return title;
    }

    @Override
    public Map<Integer, Button> getButtons(Player player) {
        Map<Integer, Button> buttons = new HashMap<>();
        buttons.put(11, getAnswerButton(true));
        buttons.put(15, getAnswerButton(false));
        return buttons;
    }

    @Override
    public int getSize() {
        // 27 slots are three rows of nine. Slots 11 and 15 sit in the middle row, two slots in
        // from the left and right edges.
        return 27;
    }

    @Override
    public void onClose(Player player) {
        // Runs on every close, including the one the button triggers, so the callback gets exactly
        // the value confirmed holds at that moment.
        callback.callback(confirmed);
    }

    private Button getAnswerButton(boolean answer) {
        return new Button() {
            @Override
            public ItemStack getItem(Player player) {
                // Wool data 5 is lime, 14 is red.
                if (answer) {
                    return new ItemBuilder(Material.WOOL, (short) 5)
                            .setDisplayName(CC.GREEN + CC.BOLD + "Confirm")
                            .setLore(CC.MENU_BAR, MAIN_COLOR + "Click to confirm.", CC.MENU_BAR)
                            .build();
                }
                return new ItemBuilder(Material.WOOL, (short) 14)
                        .setDisplayName(CC.RED + CC.BOLD + "Cancel")
                        .setLore(CC.MENU_BAR, MAIN_COLOR + "Click to cancel.", CC.MENU_BAR)
                        .build();
            }

            @Override
            public void click(Player player, int slot, ClickType clickType, int hotbarButton) {
                // Must be set before closeInventory, because closing runs onClose, which reads
                // confirmed.
                confirmed = answer;
                player.closeInventory();
            }
        };
    }
}
