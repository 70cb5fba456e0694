// Stand-in for the Spigot 1.7.10 server API: only the members iUtils calls.
package org.bukkit.inventory.meta;

public interface SkullMeta extends ItemMeta {

    String getOwner();

    boolean hasOwner();

    /**
     * False, and no change, for a name longer than 16 characters.
     */
    boolean setOwner(String owner);

    @Override
    SkullMeta clone();
}
