// Host example standing in for the Spigot 1.7.10 server program: loads the plug-ins and reads console actions.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_7_R4.CraftServer;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.plugin.Plugin;

/**
 * Starts a server in a folder (default "server"), loads and enables every jar in its plugins/,
 * then reads actions from standard input until "stop" or the end of input.
 */
public class Main {
    private static final String USAGE = "Actions: join <name> [ip] | quit <name> | chat <name> <message...>"
            + " | cmd <name> <command line> | console <command line> | op <name> | deop <name>"
            + " | click <name> <rawSlot> [left|right|shift] | close <name> | move <name> [x y z]"
            + " | hold <name> <hotbarSlot> | use <name> player <target> | use <name> chest | use <name> air"
            + " | wait <ms> | stop";
    private static final Set<String> PLAYER_ACTIONS = Set.of("quit", "chat", "cmd", "op", "deop", "click", "close",
            "move", "hold", "use");

    public static void main(String[] args) throws IOException {
        // Only a folder argument is read, whereas CraftBukkit's Main parses named command-line
        // options.
        File folder = new File(args.length > 0 ? args[0] : "server");
        File pluginsFolder = new File(folder, "plugins");
        pluginsFolder.mkdirs();
        CraftServer server = new CraftServer(folder);
        Bukkit.setServer(server);

        File[] jars = pluginsFolder.listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) {
            jars = new File[0];
        }
        // Plug-ins load and enable in file-name order here, whereas Bukkit's plug-in manager
        // orders them by their depend, softdepend and loadbefore entries.
        Arrays.sort(jars);
        List<Plugin> loaded = new ArrayList<>();
        for (File jar : jars) {
            try {
                loaded.add(server.loadPlugin(jar));
            } catch (Exception e) {
                System.out.println("[CONSOLE] Could not load '" + jar.getPath() + "': " + e.getMessage());
                e.printStackTrace(System.out);
            }
        }
        for (Plugin plugin : loaded) {
            server.enablePlugin(plugin);
        }
        System.out.println("[CONSOLE] Done! " + USAGE);

        // Console lines are host actions, not commands: only the "console" action reaches the
        // command map, whereas on the real server console every line is dispatched as a command.
        console(server, new BufferedReader(new InputStreamReader(System.in)));
        server.disablePlugins();
        server.shutdown();
        System.exit(0);
    }

    /**
     * Runs one action a line until "stop" (which also disables the plug-ins) or the end of input.
     */
    public static void console(CraftServer server, BufferedReader reader) throws IOException {
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] words = line.split("\\s+");
            String action = words[0].toLowerCase();
            if (action.equals("stop")) {
                server.disablePlugins();
                return;
            }
            try {
                run(server, action, words, line);
            } catch (Exception e) {
                System.out.println("Action failed: " + line + ": " + e);
            }
        }
    }

    private static void run(CraftServer server, String action, String[] words, String line) throws Exception {
        switch (action) {
            case "join":
                need(words, 2);
                server.join(words[1], words.length > 2 ? words[2] : "127.0.0.1");
                return;
            case "console":
                need(words, 2);
                String consoleLine = stripSlash(rest(line, 1));
                server.runOnMainThread(() -> server.dispatchCommand(server.getConsoleSender(), consoleLine));
                return;
            case "wait":
                need(words, 2);
                Thread.sleep(Long.parseLong(words[1]));
                return;
            default:
                break;
        }
        if (!PLAYER_ACTIONS.contains(action)) {
            System.out.println("Unknown action: " + action + ". " + USAGE);
            return;
        }
        need(words, 2);
        CraftPlayer player = server.getPlayerExact(words[1]);
        if (player == null) {
            System.out.println("No player named " + words[1] + " is online.");
            return;
        }
        switch (action) {
            case "quit":
                server.quit(player);
                break;
            case "chat":
                need(words, 3);
                player.chat(rest(line, 2));
                break;
            case "cmd":
                need(words, 3);
                player.chat("/" + stripSlash(rest(line, 2)));
                break;
            case "op":
                player.setOp(true);
                break;
            case "deop":
                player.setOp(false);
                break;
            case "click":
                need(words, 3);
                String kind = words.length > 3 ? words[3].toLowerCase() : "left";
                ClickType click = kind.equals("right") ? ClickType.RIGHT
                        : kind.equals("shift") ? ClickType.SHIFT_LEFT : ClickType.LEFT;
                player.click(Integer.parseInt(words[2]), click);
                break;
            case "close":
                server.runOnMainThread(() -> {
                    player.closeInventory();
                    return null;
                });
                break;
            case "move":
                Location from = player.getLocation();
                Location to = words.length >= 5
                        ? new Location(from.getWorld(), Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                                Double.parseDouble(words[4]), from.getYaw(), from.getPitch())
                        : new Location(from.getWorld(), from.getX() + 1, from.getY(), from.getZ(), from.getYaw(),
                                from.getPitch());
                player.move(to);
                break;
            case "hold":
                need(words, 3);
                player.getInventory().setHeldItemSlot(Integer.parseInt(words[2]));
                break;
            case "use":
                need(words, 3);
                String on = words[2].toLowerCase();
                if (on.equals("player") && words.length > 3) {
                    CraftPlayer target = server.getPlayerExact(words[3]);
                    if (target == null) {
                        System.out.println("No player named " + words[3] + " is online.");
                    } else {
                        player.use(target);
                    }
                } else if (on.equals("chest")) {
                    player.use(server.getWorld().getChest());
                } else if (on.equals("air")) {
                    player.use((Block) null);
                } else {
                    System.out.println(USAGE);
                }
                break;
            default:
                break;
        }
    }

    private static void need(String[] words, int count) {
        if (words.length < count) {
            throw new IllegalArgumentException("too few words. " + USAGE);
        }
    }

    /**
     * The line after its first n words.
     */
    private static String rest(String line, int n) {
        return line.split("\\s+", n + 1)[n];
    }

    private static String stripSlash(String command) {
        return command.startsWith("/") ? command.substring(1) : command;
    }
}
