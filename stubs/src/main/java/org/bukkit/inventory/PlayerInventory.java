// Stand-in for the Spigot 1.7.10 server API: only the members iUtils calls.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {

    ItemStack[] getArmorContents();

    /**
     * Null clears the armour.
     */
    void setArmorContents(ItemStack[] items);

    int getHeldItemSlot();

    void setHeldItemSlot(int slot);

    ItemStack getItemInHand();
}
