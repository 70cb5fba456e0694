// Stand-in for the Spigot 1.7.10 server API: only the members iUtils calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface Block {

    Material getType();

    BlockState getState();

    Location getLocation();
}
