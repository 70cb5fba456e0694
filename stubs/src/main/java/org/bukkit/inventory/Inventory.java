// Stand-in for the Spigot 1.7.10 server API: only the members iUtils calls.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.List;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public interface Inventory {

    int getSize();

    String getTitle();

    String getName();

    InventoryType getType();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    ItemStack[] getContents();

    void setContents(ItemStack[] items);

    void clear();

    /**
     * Stacks the items onto similar ones, then into empty slots; returns what did not fit, by argument index.
     */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    InventoryHolder getHolder();

    List<HumanEntity> getViewers();
}
