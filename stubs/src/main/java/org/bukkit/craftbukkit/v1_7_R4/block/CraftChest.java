// Stand-in for the Spigot 1.7.10 server API: only the members iUtils calls.
package org.bukkit.craftbukkit.v1_7_R4.block;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.craftbukkit.v1_7_R4.inventory.CraftInventory;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * A single chest's 27 slots; it starts with three paper, a book and sixteen arrows.
 */
public class CraftChest implements Chest {
    private final Block block;
    private final CraftInventory inventory;

    public CraftChest(Block block) {
        this.block = block;
        this.inventory = new CraftInventory(this, InventoryType.CHEST, 27, InventoryType.CHEST.getDefaultTitle());
        inventory.setItem(0, new ItemStack(Material.PAPER, 3));
        inventory.setItem(4, new ItemStack(Material.BOOK));
        inventory.setItem(13, new ItemStack(Material.ARROW, 16));
    }

    @Override
    public Material getType() {
        return block.getType();
    }

    @Override
    public Block getBlock() {
        return block;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
