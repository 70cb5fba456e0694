// Stand-in for the Spigot 1.7.10 server API: only the members iUtils calls.
package org.bukkit.craftbukkit.v1_7_R4.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * A player's 36 slots (0-8 the hotbar), plus four armour slots kept apart.
 */
public class CraftInventoryPlayer extends CraftInventory implements PlayerInventory {
    private final ItemStack[] armor = new ItemStack[4];
    private int heldSlot;

    public CraftInventoryPlayer(HumanEntity owner) {
        super(owner, InventoryType.PLAYER, 36, InventoryType.PLAYER.getDefaultTitle());
    }

    @Override
    public HumanEntity getHolder() {
        return (HumanEntity) super.getHolder();
    }

    @Override
    public synchronized ItemStack[] getArmorContents() {
        return armor.clone();
    }

    @Override
    public synchronized void setArmorContents(ItemStack[] contents) {
        for (int i = 0; i < armor.length; i++) {
            ItemStack item = contents != null && i < contents.length ? contents[i] : null;
            armor[i] = item == null ? null : item.clone();
        }
    }

    @Override
    public int getHeldItemSlot() {
        return heldSlot;
    }

    @Override
    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        }
        // This only stores the index, while CraftBukkit also sends the new held slot to the
        // player's client.
        heldSlot = slot;
    }

    /**
     * The held stack, or an empty stack of air.
     */
    @Override
    public ItemStack getItemInHand() {
        ItemStack item = getItem(heldSlot);
        return item == null ? new ItemStack(org.bukkit.Material.AIR, 0) : item;
    }
}
