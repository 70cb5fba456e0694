// Stand-in for the Spigot 1.7.10 server API: only the members iUtils calls.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST(27, "Chest"),
    ENDER_CHEST(27, "Ender Chest"),
    PLAYER(36, "Player"),
    CRAFTING(5, "Crafting");

    private final int size;
    private final String title;

    InventoryType(int defaultSize, String defaultTitle) {
        this.size = defaultSize;
        this.title = defaultTitle;
    }

    public int getDefaultSize() {
        return size;
    }

    public String getDefaultTitle() {
        return title;
    }
}
