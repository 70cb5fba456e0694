package cc.solvomex.iutils;

import cc.solvomex.iutils.server.IServer;
import cc.solvomex.iutils.tasks.ClearCacheTask;
import cc.solvomex.iutils.tasks.DiscordUpdateTask;
import cc.solvomex.iutils.tasks.GrantCheckTask;
import cc.solvomex.iutils.tasks.PunishmentCheckTask;
import cc.solvomex.iutils.tasks.ServerUpdateTask;
import cc.solvomex.iutils.user.rank.Rank;
import cc.solvomex.iutils.user.tag.Tag;
import cc.solvomex.iutils.utils.IConfig;
import cc.solvomex.iutils.utils.Payload;
import cc.solvomex.iutils.utils.mongodb.IMongo;

import com.google.gson.JsonObject;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.Main;
import org.bukkit.craftbukkit.v1_7_R4.CraftServer;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;

import redis.clients.jedis.Jedis;
import stubs.OutsideServices;
import stubs.Start;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * The plug-in running in the host stand-in, begun behind the licence check: onEnable stops at the
 * kill switch, then the steps of onEnable that follow it run here, in their order. One instance
 * serves the whole test run, so tests use player names of their own.
 */
public final class RunningPlugin {

    private static RunningPlugin running;

    public final CraftServer server;
    public final IUtils plugin;
    public final OutsideServices services;
    public final int redisPort;
    public final boolean refusedByKillSwitch;
    private final MongoServer mongo;
    private final Process redis;

    public static synchronized RunningPlugin get() {
        if (running == null) {
            try {
                running = new RunningPlugin();
            } catch (Exception e) {
                throw new IllegalStateException("The plug-in did not start", e);
            }
            Runtime.getRuntime().addShutdownHook(new Thread(running::stop));
        }
        return running;
    }

    /**
     * A console behind the licence check, for trying the jobs by hand: actions are read from
     * standard input, as the host example reads them.
     */
    public static void main(String[] args) throws IOException {
        Main.console(get().server, new BufferedReader(new InputStreamReader(System.in)));
        System.exit(0);
    }

    private RunningPlugin() throws Exception {
        File folder = Files.createTempDirectory("iutils-server").toFile();
        mongo = new MongoServer(new MemoryBackend());
        int mongoPort = mongo.bind().getPort();
        redisPort = freePort();
        redis = new ProcessBuilder("redis-server", "--port", String.valueOf(redisPort), "--save", "", "--appendonly", "no")
                .redirectErrorStream(true).redirectOutput(new File(folder, "redis.log")).start();
        await(() -> {
            try (Socket ignored = new Socket("127.0.0.1", redisPort)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
        services = new OutsideServices(0, new File("stubs/data/name-history.json"));
        System.setProperty("iutils.license-server", services.getAddress() + "/license");

        File config = new File(folder, "plugins/iUtils/config.yml");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), (Start.settings(services.getAddress(), mongoPort)
                + "Redis:\n  Host: 127.0.0.1\n  Port: " + redisPort + "\nServer-Name: Test\n").getBytes(StandardCharsets.UTF_8));

        server = new CraftServer(folder);
        Bukkit.setServer(server);
        plugin = (IUtils) server.loadPlugin(new File("target/classes"));
        server.enablePlugin(plugin);
        refusedByKillSwitch = plugin.getIConfig() == null;

        server.runOnMainThread(() -> {
            call("loadFiles");
            set("iMongo", new IMongo());
            call("init");
            call("registerCommands");
            call("registerListener");
            call("loadRedis");
            Rank.refreshRankCache();
            Tag.refreshTagCache();
            set("iServer", new IServer(IConfig.SERVER_NAME));
            new ClearCacheTask().runTaskTimerAsynchronously(plugin, 40L, 40L);
            new PunishmentCheckTask().runTaskTimerAsynchronously(plugin, 20L, 20L);
            new GrantCheckTask().runTaskTimerAsynchronously(plugin, 0L, 60L);
            new ServerUpdateTask().runTaskTimerAsynchronously(plugin, 20L, 20L);
            new DiscordUpdateTask().runTaskTimerAsynchronously(plugin, 0L, 6000L);
            return null;
        });
        await(() -> plugin.getPool().getPool() != null);
        try (Jedis jedis = new Jedis("127.0.0.1", redisPort)) {
            await(() -> Long.parseLong(jedis.pubsubNumSub("IUtils").get("IUtils")) > 0);
        }
    }

    private void call(String method) throws Exception {
        Method declared = IUtils.class.getDeclaredMethod(method);
        declared.setAccessible(true);
        declared.invoke(plugin);
    }

    private void set(String field, Object value) throws Exception {
        Field declared = IUtils.class.getDeclaredField(field);
        declared.setAccessible(true);
        declared.set(plugin, value);
    }

    private void stop() {
        server.disablePlugins();
        server.shutdown();
        services.stop();
        mongo.shutdown();
        redis.destroy();
    }

    /**
     * Runs console actions, one a line, as the host's console would.
     */
    public void run(String... actions) {
        try {
            Main.console(server, new BufferedReader(new StringReader(String.join("\n", actions))));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public CraftPlayer player(String name) {
        return server.getPlayerExact(name);
    }

    /**
     * Waits until the player (or "CONSOLE") has received a line containing text, and returns it.
     */
    public String awaitReceived(String name, String text) {
        String[] found = new String[1];
        await(() -> {
            List<String> lines = name.equals("CONSOLE") ? server.getConsoleReceived() : player(name).getReceived();
            synchronized (lines) {
                for (String line : lines) {
                    if (line.contains(text)) {
                        found[0] = line;
                        return true;
                    }
                }
            }
            return false;
        }, name + " never received \"" + text + "\"");
        return found[0];
    }

    /**
     * Publishes a Redis message as another server of the network would.
     */
    public void publish(Payload payload, JsonObject data) {
        plugin.getPublisher().write(payload, data);
    }

    public static void await(BooleanSupplier condition) {
        await(condition, "condition not met in time");
    }

    public static void await(BooleanSupplier condition, String message) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            } catch (RuntimeException ignored) {
                // not ready yet
            }
        }
        fail(message);
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
