// Stand-in for the Spigot 1.7.10 server API: only the members iUtils calls.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

/**
 * What a player sees while an inventory is open: the top inventory above their own.
 */
public abstract class InventoryView {

    public abstract Inventory getTopInventory();

    public abstract Inventory getBottomInventory();

    public abstract HumanEntity getPlayer();

    public InventoryType getType() {
        return getTopInventory().getType();
    }

    public String getTitle() {
        return getTopInventory().getTitle();
    }

    /**
     * Turns a raw slot into the slot of the inventory it falls in. The bottom player inventory
     * lists its main rows (slots 9-35) before the hotbar (0-8).
     */
    public int convertSlot(int rawSlot) {
        int topSize = getTopInventory().getSize();
        if (rawSlot < topSize) {
            return rawSlot;
        }
        int slot = rawSlot - topSize;
        return slot < 27 ? slot + 9 : slot - 27;
    }

    public ItemStack getItem(int rawSlot) {
        if (rawSlot < 0) {
            return null;
        }
        if (rawSlot < getTopInventory().getSize()) {
            return getTopInventory().getItem(rawSlot);
        }
        int slot = convertSlot(rawSlot);
        return slot < getBottomInventory().getSize() ? getBottomInventory().getItem(slot) : null;
    }

    public int countSlots() {
        return getTopInventory().getSize() + getBottomInventory().getSize();
    }
}
