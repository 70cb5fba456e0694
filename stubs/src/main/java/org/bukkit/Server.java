// Stand-in for the Spigot 1.7.10 server API: only the members iUtils calls.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

    Player getPlayer(String name);

    Player getPlayer(UUID id);

    Player getPlayerExact(String name);

    Collection<? extends Player> getOnlinePlayers();

    int getMaxPlayers();

    String getMotd();

    boolean hasWhitelist();

    Spigot spigot();

    World getWorld(String name);

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    int broadcastMessage(String message);

    boolean dispatchCommand(CommandSender sender, String commandLine);

    ConsoleCommandSender getConsoleSender();

    Inventory createInventory(InventoryHolder owner, int size, String title);

    boolean isPrimaryThread();

    Logger getLogger();

    class Spigot {
        /**
         * The 1, 5 and 15 minute ticks per second.
         */
        public double[] getTPS() {
            throw new UnsupportedOperationException("Not supported by this server");
        }
    }
}
