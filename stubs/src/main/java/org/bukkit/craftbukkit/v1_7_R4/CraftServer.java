// Stand-in for the Spigot 1.7.10 server API: only the members iUtils calls.
package org.bukkit.craftbukkit.v1_7_R4;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.craftbukkit.v1_7_R4.command.CraftConsoleCommandSender;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_7_R4.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_7_R4.plugin.CraftPluginManager;
import org.bukkit.craftbukkit.v1_7_R4.scheduler.CraftScheduler;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The running server: online players, the world "world", commands, events, the scheduler and plug-ins.
 * Creating it makes it the server Bukkit hands out.
 */
public class CraftServer implements Server {
    private final File folder;
    private final List<CraftPlayer> players = new CopyOnWriteArrayList<>();
    private final List<Plugin> plugins = new CopyOnWriteArrayList<>();
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final CraftPluginManager pluginManager = new CraftPluginManager();
    private final CraftScheduler scheduler = new CraftScheduler();
    private final CraftWorld world = new CraftWorld("world");
    private final Set<UUID> operators = ConcurrentHashMap.newKeySet();
    private final List<String> consoleReceived = Collections.synchronizedList(new ArrayList<>());
    private final CraftConsoleCommandSender console = new CraftConsoleCommandSender(consoleReceived);
    private final Logger logger = Logger.getLogger("Minecraft@" + System.identityHashCode(this));
    private volatile String lastRefusal;

    public CraftServer() {
        this(new File("server"));
    }

    /**
     * The folder holds plugins/, where each plug-in gets its data folder.
     */
    public CraftServer(File folder) {
        this.folder = folder;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                System.out.println("[CONSOLE] " + ChatColor.stripColor(record.getMessage()));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        Bukkit.setServer(this);
    }

    // Players

    @Override
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) {
            return exact;
        }
        String prefix = name.toLowerCase();
        Player found = null;
        int bestDelta = Integer.MAX_VALUE;
        for (CraftPlayer player : players) {
            if (player.getName().toLowerCase().startsWith(prefix)) {
                int delta = player.getName().length() - name.length();
                if (delta < bestDelta) {
                    found = player;
                    bestDelta = delta;
                }
            }
        }
        return found;
    }

    @Override
    public CraftPlayer getPlayerExact(String name) {
        for (CraftPlayer player : players) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public Player getPlayer(UUID id) {
        for (CraftPlayer player : players) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableList(new ArrayList<>(players));
    }

    @Override
    public int getMaxPlayers() {
        // Fixed at 20 in this stub, whereas CraftBukkit reads max-players from server.properties.
        return 20;
    }

    @Override
    public String getMotd() {
        // Fixed text in this stub, whereas CraftBukkit returns the motd set in server.properties.
        return "A Minecraft Server";
    }

    @Override
    public boolean hasWhitelist() {
        // Always false in this stub, whereas CraftBukkit reports the white-list setting.
        return false;
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public double[] getTPS() {
                // One value is repeated three times, whereas Spigot reports separate 1, 5 and 15
                // minute averages.
                double tps = scheduler.getTPS();
                return new double[] {tps, tps, tps};
            }
        };
    }

    @Override
    public World getWorld(String name) {
        return world.getName().equalsIgnoreCase(name) ? world : null;
    }

    public CraftWorld getWorld() {
        return world;
    }

    @Override
    public CraftPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public CraftScheduler getScheduler() {
        return scheduler;
    }

    public SimpleCommandMap getCommandMap() {
        return commandMap;
    }

    @Override
    public int broadcastMessage(String message) {
        int count = 0;
        // Every online player gets the message, with no check of the bukkit.broadcast.user
        // permission that Bukkit's broadcast requires.
        for (CraftPlayer player : players) {
            player.sendMessage(message);
            count++;
        }
        console.sendMessage(message);
        return count;
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        if (commandMap.dispatch(sender, commandLine)) {
            return true;
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    @Override
    public CraftConsoleCommandSender getConsoleSender() {
        return console;
    }

    /**
     * A chest-like inventory; the size is a multiple of 9 up to 54, the title is cut at 32 characters.
     */
    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
        }
        String shown = title.length() > 32 ? title.substring(0, 32) : title;
        return new CraftInventory(owner, InventoryType.CHEST, size, shown);
    }

    @Override
    public boolean isPrimaryThread() {
        return scheduler.isMainThread();
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    // Host side: joins, quits, plug-ins, threads

    /**
     * Every line the console received, colours stripped, oldest first.
     */
    public Set<UUID> getOperators() {
        // Ops live only in memory, keyed by UUID, so they are lost when the program ends, whereas
        // CraftBukkit keeps them in ops.json.
        return operators;
    }

    public List<String> getConsoleReceived() {
        return consoleReceived;
    }

    /**
     * The message of the last refused join, or null.
     */
    public String getLastRefusal() {
        return lastRefusal;
    }

    public static UUID offlineUUID(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Pre-login off the main thread, then login and join on it. Returns the player, or null when refused.
     */
    public CraftPlayer join(String name, String ip) {
        InetAddress address;
        try {
            address = InetAddress.getByName(ip == null ? "127.0.0.1" : ip);
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException("Not an address: " + ip, e);
        }
        UUID id = offlineUUID(name);
        AsyncPlayerPreLoginEvent preLogin = new AsyncPlayerPreLoginEvent(name, address, id);
        scheduler.callOffMainThread(() -> {
            pluginManager.callEvent(preLogin);
            return null;
        });
        if (preLogin.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            refuse(name, preLogin.getKickMessage());
            return null;
        }
        return runOnMainThread(() -> {
            CraftPlayer existing = getPlayerExact(name);
            if (existing != null) {
                existing.kickPlayer("You logged in from another location");
            }
            CraftPlayer player = new CraftPlayer(this, name, id, new InetSocketAddress(address, 0),
                    world.getSpawnLocation());
            PlayerLoginEvent login = new PlayerLoginEvent(player, address);
            if (players.size() >= getMaxPlayers()) {
                login.disallow(PlayerLoginEvent.Result.KICK_FULL, "The server is full!");
            }
            pluginManager.callEvent(login);
            if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
                refuse(name, login.getKickMessage());
                return null;
            }
            players.add(player);
            player.setOnline(true);
            PlayerJoinEvent join = new PlayerJoinEvent(player, ChatColor.YELLOW + name + " joined the game.");
            pluginManager.callEvent(join);
            if (join.getJoinMessage() != null && !join.getJoinMessage().isEmpty()) {
                broadcastMessage(join.getJoinMessage());
            }
            return player;
        });
    }

    private void refuse(String name, String message) {
        lastRefusal = message;
        System.out.println("[" + name + "] refused: " + ChatColor.stripColor(message));
    }

    /**
     * The player leaves: kicked with the reason, or quitting when it is null. Off the main thread,
     * this is handed to the main thread.
     */
    public void disconnect(CraftPlayer player, String kickReason) {
        if (!isPrimaryThread()) {
            scheduler.runOnMainThreadLater(() -> disconnect(player, kickReason));
            return;
        }
        if (!players.contains(player)) {
            return;
        }
        if (kickReason != null) {
            player.print("kicked: " + kickReason);
        }
        player.closeInventory();
        PlayerQuitEvent quit = new PlayerQuitEvent(player, ChatColor.YELLOW + player.getName() + " left the game.");
        pluginManager.callEvent(quit);
        players.remove(player);
        player.setOnline(false);
        if (quit.getQuitMessage() != null && !quit.getQuitMessage().isEmpty()) {
            broadcastMessage(quit.getQuitMessage());
        }
    }

    public void quit(CraftPlayer player) {
        runOnMainThread(() -> {
            disconnect(player, null);
            return null;
        });
    }

    /**
     * Runs on the main thread and waits for the result.
     */
    public <T> T runOnMainThread(Callable<T> callable) {
        return scheduler.callOnMainThread(callable);
    }

    /**
     * Reads plugin.yml from a jar or a folder of classes, creates the main class and calls onLoad.
     * The plug-in is not enabled yet; its data folder is plugins/<name> in the server folder.
     */
    public Plugin loadPlugin(File jarOrDirectory) throws IOException {
        // No depend entry of the description is checked, so a missing dependency goes unreported
        // here, whereas Bukkit's Java plug-in loader throws UnknownDependencyException.
        URLClassLoader loader = new URLClassLoader(new URL[] {jarOrDirectory.toURI().toURL()},
                getClass().getClassLoader());
        URL descriptionUrl = loader.findResource("plugin.yml");
        if (descriptionUrl == null) {
            // Failures come as IOException in this stub, whereas Bukkit reports
            // InvalidDescriptionException for a missing plugin.yml and InvalidPluginException for
            // a main class that can't be created.
            throw new IOException("No plugin.yml in " + jarOrDirectory);
        }
        PluginDescriptionFile description;
        try (InputStream in = descriptionUrl.openStream()) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin;
        try {
            Class<?> main = Class.forName(description.getMain(), true, loader);
            plugin = main.asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IOException("Cannot create main class " + description.getMain(), e);
        }
        plugin.init(this, description, new File(new File(folder, "plugins"), description.getName()));
        plugins.add(plugin);
        System.out.println("[CONSOLE] [" + description.getName() + "] Loading " + description.getFullName());
        plugin.onLoad();
        return plugin;
    }

    public List<Plugin> getPlugins() {
        return new ArrayList<>(plugins);
    }

    /**
     * Calls onEnable on the main thread; an exception is printed and the server carries on.
     */
    public void enablePlugin(Plugin plugin) {
        runOnMainThread(() -> {
            System.out.println("[CONSOLE] [" + plugin.getName() + "] Enabling " + plugin.getDescription().getFullName());
            try {
                ((JavaPlugin) plugin).setEnabled(true);
            } catch (Throwable t) {
                System.out.println("[CONSOLE] Error occurred while enabling " + plugin.getDescription().getFullName()
                        + " (Is it up to date?)");
                t.printStackTrace(System.out);
            }
            return null;
        });
    }

    /**
     * Calls onDisable for each enabled plug-in, last loaded first, and drops its tasks and listeners.
     */
    public void disablePlugins() {
        runOnMainThread(() -> {
            List<Plugin> reversed = new ArrayList<>(plugins);
            Collections.reverse(reversed);
            for (Plugin plugin : reversed) {
                if (!plugin.isEnabled()) {
                    continue;
                }
                System.out.println("[CONSOLE] [" + plugin.getName() + "] Disabling " + plugin.getDescription().getFullName());
                try {
                    ((JavaPlugin) plugin).setEnabled(false);
                } catch (Throwable t) {
                    System.out.println("[CONSOLE] Error occurred while disabling " + plugin.getDescription().getFullName()
                            + " (Is it up to date?)");
                    t.printStackTrace(System.out);
                }
                scheduler.cancelTasks(plugin);
                pluginManager.unregisterAll(plugin);
            }
            return null;
        });
    }

    /**
     * Stops the scheduler's threads.
     */
    public void shutdown() {
        scheduler.shutdown();
    }
}
