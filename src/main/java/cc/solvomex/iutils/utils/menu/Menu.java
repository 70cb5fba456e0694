package cc.solvomex.iutils.utils.menu;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.utils.IConfig;
import cc.solvomex.iutils.utils.ItemBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * A read-only inventory of buttons keyed by slot. Items are asked for each time the menu opens.
 */
public abstract class Menu {

    /**
     * Copies of the IConfig colours, taken when Menu is first used and again by loadColors. They
     * stay null while IConfig.loadDefaults has not run.
     */
    public static String MAIN_COLOR;
    public static String ACCENT_COLOR;
    public static String SECOND_COLOR;
    public static String SEPARATOR;

    /**
     * The menu each player has open, recorded only after the inventory is open.
     */
    private static final Map<UUID, Menu> OPEN_MENUS = new ConcurrentHashMap<>();

    static {
        loadColors();
    }

    private final Map<UUID, Inventory> inventories = new ConcurrentHashMap<>();
    private final Map<UUID, Map<Integer, Button>> shownButtons = new ConcurrentHashMap<>();
    /**
     * The buttons being laid out by openMenu, which the default getSize reads.
     */
    private Map<Integer, Button> currentButtons = new HashMap<>();
    /**
     * Set while the menu replaces its own inventory, so that closing the old one skips onClose.
     */
    private boolean replacing;

    public abstract String getTitle(Player player);

    public abstract Map<Integer, Button> getButtons(Player player);

    /**
     * By default the rows needed for the highest button slot, at least one row.
     */
    public int getSize() {
        return calculateSize(currentButtons);
    }

    /**
     * When true, empty slots get a blank glass pane.
     */
    public boolean usePlaceholder() {
        return false;
    }

    /**
     * Runs when the player closes this menu, also when another inventory replaces it.
     */
    public void onClose(Player player) {
    }

    /**
     * Builds the inventory and opens it for the player, on the main thread.
     */
    public void openMenu(Player player) {
        if (!Bukkit.isPrimaryThread()) {
            Bukkit.getScheduler().runTask(IUtils.getInstance(), () -> openMenu(player));
            return;
        }

        loadColors();

        Map<Integer, Button> buttons = getButtons(player);
        if (buttons == null) {
            buttons = new HashMap<>();
        }
        currentButtons = buttons;

        int size = getSize();
        Inventory inventory = Bukkit.createInventory(null, size, truncate(getTitle(player), 32));

        for (Map.Entry<Integer, Button> entry : buttons.entrySet()) {
            int slot = entry.getKey();
            if (slot < 0 || slot >= size || entry.getValue() == null) {
                continue;
            }
            inventory.setItem(slot, entry.getValue().getItem(player));
        }

        if (usePlaceholder()) {
            ItemStack placeholder = new ItemBuilder(Material.STAINED_GLASS_PANE, (short) 15).setDisplayName(" ").build();
            for (int slot = 0; slot < size; slot++) {
                if (inventory.getItem(slot) == null) {
                    inventory.setItem(slot, placeholder);
                }
            }
        }

        // Opening closes the inventory the player had open. The new menu is recorded only
        // afterwards, so that close still reaches the old menu.
        player.openInventory(inventory);

        inventories.put(player.getUniqueId(), inventory);
        shownButtons.put(player.getUniqueId(), buttons);
        OPEN_MENUS.put(player.getUniqueId(), this);
    }

    /**
     * Opens this menu again in place of its own open inventory, without running onClose.
     */
    protected void reopenMenu(Player player) {
        openInstead(this, player);
    }

    /**
     * Opens menu in place of this one's open inventory, without running this one's onClose.
     */
    protected void openInstead(Menu menu, Player player) {
        if (!Bukkit.isPrimaryThread()) {
            Bukkit.getScheduler().runTask(IUtils.getInstance(), () -> openInstead(menu, player));
            return;
        }

        replacing = true;
        try {
            menu.openMenu(player);
        } finally {
            replacing = false;
        }
    }

    /**
     * A multiple of 9 that covers the highest key, at least 9.
     */
    protected int calculateSize(Map<Integer, Button> buttons) {
        int highest = 0;
        for (int slot : buttons.keySet()) {
            highest = Math.max(highest, slot);
        }
        return (highest / 9 + 1) * 9;
    }

    /**
     * Cuts text to at most length characters without leaving a lone colour sign at the end.
     */
    protected static String truncate(String text, int length) {
        if (text == null || text.length() <= length) {
            return text;
        }
        String cut = text.substring(0, length);
        if (cut.endsWith("\u00A7")) {
            cut = cut.substring(0, length - 1);
        }
        return cut;
    }

    public static void loadColors() {
        if (IConfig.MAIN_COLOR == null) {
            return;
        }
        MAIN_COLOR = IConfig.MAIN_COLOR;
        ACCENT_COLOR = IConfig.ACCENT_COLOR;
        SECOND_COLOR = IConfig.SECOND_COLOR;
        SEPARATOR = " " + IConfig.ARROW + " ";
    }

    /*
     * Open-menu bookkeeping, used by MenuListener.
     */

    static Menu getOpenMenu(Player player) {
        return OPEN_MENUS.get(player.getUniqueId());
    }

    static void forget(Player player) {
        Menu menu = OPEN_MENUS.remove(player.getUniqueId());
        if (menu != null) {
            menu.inventories.remove(player.getUniqueId());
            menu.shownButtons.remove(player.getUniqueId());
        }
    }

    Inventory getInventory(Player player) {
        return inventories.get(player.getUniqueId());
    }

    Button getButton(Player player, int slot) {
        Map<Integer, Button> buttons = shownButtons.get(player.getUniqueId());
        return buttons == null ? null : buttons.get(slot);
    }

    boolean isReplacing() {
        return replacing;
    }
}
