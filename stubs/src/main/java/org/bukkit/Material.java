// Stand-in for the Spigot 1.7.10 server API: only the members iUtils calls.
package org.bukkit;

/**
 * The item and block types iUtils names, with their stack limits.
 */
public enum Material {
    AIR(0),
    BOOK(64),
    CARPET(64),
    CHEST(64),
    TRAPPED_CHEST(64),
    COMPASS(64),
    EMPTY_MAP(64),
    INK_SACK(64),
    NAME_TAG(64),
    PAPER(64),
    REDSTONE_BLOCK(64),
    SKULL_ITEM(64),
    STAINED_GLASS_PANE(64),
    WOOD_AXE(1),
    WOOL(64),
    ARROW(64),
    ENDER_PEARL(16);

    private final int maxStackSize;

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    /**
     * The constant with exactly this name, or null.
     */
    public static Material getMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equals(name)) {
                return material;
            }
        }
        return null;
    }
}
