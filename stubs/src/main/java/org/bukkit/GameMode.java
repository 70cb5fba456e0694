// Stand-in for the Spigot 1.7.10 server API: only the members iUtils calls.
package org.bukkit;

public enum GameMode {
    CREATIVE,
    SURVIVAL,
    ADVENTURE
}
