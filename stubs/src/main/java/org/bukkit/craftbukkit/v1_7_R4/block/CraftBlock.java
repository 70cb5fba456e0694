// Stand-in for the Spigot 1.7.10 server API: only the members iUtils calls.
package org.bukkit.craftbukkit.v1_7_R4.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;

/**
 * A block of one type at one place; a chest's state holds its inventory.
 */
public class CraftBlock implements Block {
    private final Location location;
    private final Material type;
    private final BlockState state;

    public CraftBlock(Location location, Material type) {
        this.location = location;
        this.type = type;
        this.state = type == Material.CHEST || type == Material.TRAPPED_CHEST ? new CraftChest(this) : null;
    }

    @Override
    public Material getType() {
        return type;
    }

    @Override
    public BlockState getState() {
        return state;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }
}
