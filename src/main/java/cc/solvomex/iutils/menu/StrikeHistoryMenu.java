/*
 * Turns each of the target's strikes into a paper item keyed by its position in getStrikes.
 * PagedMenu spreads these items over its pages. Slot 4 on each page holds a back button to a fresh
 * HistoryMenu, and the title carries the target's rank-colored name.
 */
package cc.solvomex.iutils.menu;

import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.user.punishments.Strike;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.ItemBuilder;
import cc.solvomex.iutils.utils.menu.Button;
import cc.solvomex.iutils.utils.menu.buttons.BackButton;
import cc.solvomex.iutils.utils.menu.page.PagedMenu;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Paged list of a user's strikes, keyed by their position in the list.
 */
public class StrikeHistoryMenu extends PagedMenu {

    private User target;

    public StrikeHistoryMenu(User target) {
        this.target = target;
    }

    @Override
    public Map<Integer, Button> getAllPagesButtons(Player player) {
        Map<Integer, Button> buttons = new HashMap<>();
        // Keys start at 0 and have no gaps. For example, three strikes give keys 0, 1 and 2, in
        // list order.
        int index = 0;
        for (Strike strike : target.getStrikes()) {
            buttons.put(index++, new Button() {
                @Override
                public ItemStack getItem(Player player) {
                    // The item name is the strike date. The lore shows the reason, the executor,
                    // and messaged as a green true or a red false.
                    return new ItemBuilder(Material.PAPER)
                            .setDisplayName(ACCENT_COLOR + strike.getDate())
                            .setLore(CC.MENU_BAR,
                                    MAIN_COLOR + "Reason" + SEPARATOR + SECOND_COLOR + strike.getReason(),
                                    MAIN_COLOR + "Executor" + SEPARATOR + SECOND_COLOR + strike.getExecutor(),
                                    MAIN_COLOR + "Messaged" + SEPARATOR + (strike.isMessaged() ? CC.GREEN + "true" : CC.RED + "false"),
                                    CC.MENU_BAR)
                            .build();
                }
            });
        }
        return buttons;
    }

    /**
     * Slot 4 leads back to the history overview on every page.
     */
    @Override
    public Map<Integer, Button> getGlobalButtons(Player player) {
        Map<Integer, Button> buttons = new HashMap<>();
        // Each call builds a new HistoryMenu for the same target.
        buttons.put(4, new BackButton(new HistoryMenu(target)));
        return buttons;
    }

    @Override
    public boolean usePlaceholder() {
        return true;
    }

    @Override
    public String getRawTitle(Player player) {
        // getColoredName prefixes the rank color and uses the uuid when no name is known.
        return "Strikes: " + target.getColoredName();
    }
}
