// Stand-in for the Spigot 1.7.10 server API: only the members iUtils calls.
package org.bukkit.block;

import org.bukkit.inventory.InventoryHolder;

public interface Chest extends BlockState, InventoryHolder {
}
