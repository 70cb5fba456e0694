// Stand-in for the Spigot 1.7.10 server API: only the members iUtils calls.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {

    /**
     * Registers the listener's @EventHandler methods.
     */
    void registerEvents(Listener listener, Plugin plugin);

    /**
     * Hands the event to every matching handler of an enabled plug-in, by priority.
     */
    void callEvent(Event event);
}
