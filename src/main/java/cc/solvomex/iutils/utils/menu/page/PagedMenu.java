package cc.solvomex.iutils.utils.menu.page;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.ItemBuilder;
import cc.solvomex.iutils.utils.menu.Button;
import cc.solvomex.iutils.utils.menu.Menu;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

/**
 * A menu whose content is split into pages. Row 0 holds the previous (slot 0) and next (slot 8)
 * buttons and the global buttons; content key n of the current page is shown at slot n + 9.
 */
public abstract class PagedMenu extends Menu {

    /**
     * Content keys per page: four rows below the top row.
     */
    private static final int PAGE_SIZE = 36;

    private int page = 1;
    /**
     * Page count from the last getButtons, which openMenu calls before getTitle.
     */
    private int pages = 1;

    public abstract String getRawTitle(Player player);

    /**
     * Content keyed from 0 across all pages; keys may have gaps.
     */
    public abstract Map<Integer, Button> getAllPagesButtons(Player player);

    /**
     * Buttons shown in the top row of every page, keyed by slot 0 to 8.
     */
    public Map<Integer, Button> getGlobalButtons(Player player) {
        return new HashMap<>();
    }

    /**
     * The raw title is shortened, if needed, so the page indicator always fits.
     */
    @Override
    public String getTitle(Player player) {
        String indicator = " (" + page + "/" + pages + ")";
        return truncate(getRawTitle(player), 32 - indicator.length()) + indicator;
    }

    @Override
    public Map<Integer, Button> getButtons(Player player) {
        Map<Integer, Button> allButtons = getAllPagesButtons(player);
        pages = getPages(allButtons);
        // The content may have shrunk since the page was chosen.
        if (page > pages) {
            page = pages;
        }

        Map<Integer, Button> buttons = new HashMap<>();
        int offset = (page - 1) * PAGE_SIZE;
        for (Map.Entry<Integer, Button> entry : allButtons.entrySet()) {
            int key = entry.getKey();
            if (key >= offset && key < offset + PAGE_SIZE) {
                buttons.put(key - offset + 9, entry.getValue());
            }
        }

        buttons.putAll(getGlobalButtons(player));

        buttons.put(0, new Button() {
            @Override
            public ItemStack getItem(Player player) {
                return new ItemBuilder(Material.ARROW)
                        .setDisplayName(ACCENT_COLOR + "Previous Page")
                        .setLore(CC.MENU_BAR, MAIN_COLOR + "Page" + SEPARATOR + SECOND_COLOR + page + "/" + pages, CC.MENU_BAR)
                        .build();
            }

            @Override
            public void click(Player player, int slot, ClickType clickType, int hotbarButton) {
                if (page <= 1) {
                    player.sendMessage(IUtils.getInstance().getIMessages().get("Page.First"));
                    return;
                }
                page--;
                reopenMenu(player);
            }
        });

        buttons.put(8, new Button() {
            @Override
            public ItemStack getItem(Player player) {
                return new ItemBuilder(Material.ARROW)
                        .setDisplayName(ACCENT_COLOR + "Next Page")
                        .setLore(CC.MENU_BAR, MAIN_COLOR + "Page" + SEPARATOR + SECOND_COLOR + page + "/" + pages, CC.MENU_BAR)
                        .build();
            }

            @Override
            public void click(Player player, int slot, ClickType clickType, int hotbarButton) {
                if (page >= pages) {
                    player.sendMessage(IUtils.getInstance().getIMessages().get("Page.Last"));
                    return;
                }
                page++;
                reopenMenu(player);
            }
        });

        return buttons;
    }

    /**
     * Enough pages to reach the highest content key, at least one.
     */
    private int getPages(Map<Integer, Button> allButtons) {
        int highest = -1;
        for (int key : allButtons.keySet()) {
            highest = Math.max(highest, key);
        }
        return Math.max(1, highest / PAGE_SIZE + 1);
    }
}
