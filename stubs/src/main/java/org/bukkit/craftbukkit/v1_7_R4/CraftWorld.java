// Stand-in for the Spigot 1.7.10 server API: only the members iUtils calls.
package org.bukkit.craftbukkit.v1_7_R4;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_7_R4.block.CraftBlock;

/**
 * A world with a spawn point and one chest standing near it.
 */
public class CraftWorld implements World {
    private final String name;
    private CraftBlock chest;

    public CraftWorld(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public Location getSpawnLocation() {
        return new Location(this, 0.5, 64, 0.5);
    }

    /**
     * The chest beside the spawn point, holding paper, a book and arrows to begin with.
     */
    public synchronized CraftBlock getChest() {
        if (chest == null) {
            chest = new CraftBlock(new Location(this, 2, 64, 0), Material.CHEST);
        }
        return chest;
    }

    @Override
    public String toString() {
        return "CraftWorld{name=" + name + "}";
    }
}
