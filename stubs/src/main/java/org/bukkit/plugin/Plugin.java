// Stand-in for the Spigot 1.7.10 server API: only the members iUtils calls.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {

    File getDataFolder();

    Server getServer();

    Logger getLogger();

    String getName();

    PluginDescriptionFile getDescription();

    boolean isEnabled();

    void onLoad();

    void onEnable();

    void onDisable();
}
