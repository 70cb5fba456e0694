// Stand-in for the Spigot 1.7.10 server API: only the members iUtils calls.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.Permissible;

public interface HumanEntity extends LivingEntity, InventoryHolder, Permissible {

    String getName();

    @Override
    PlayerInventory getInventory();

    ItemStack getItemInHand();

    GameMode getGameMode();

    void setGameMode(GameMode mode);

    InventoryView openInventory(Inventory inventory);

    /**
     * The open inventory's view; with nothing open, the player's own crafting view.
     */
    InventoryView getOpenInventory();

    void closeInventory();
}
