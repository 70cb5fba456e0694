/*
 * Checks the in-memory User cache and what happens at shutdown. One test shows that quitting drops
 * a player's User and that clearcache empties the cache while online players can still be looked
 * up. The shutdown test runs this class's main in a separate JVM, because stopping ends the
 * plug-in. It then reads that process's output for the staff mode lines.
 */
package cc.solvomex.iutils.user;

import cc.solvomex.iutils.RunningPlugin;
import cc.solvomex.iutils.rank.RankSteps;
import cc.solvomex.iutils.utils.IConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class UserCacheTest {

    private final RunningPlugin running = RunningPlugin.get();

    @AfterEach
    void leave() {
        RankSteps.leave();
    }

    @Test
    void usersOfPlayersWhoLeftAreDroppedAndClearcacheDropsAll() {
        running.run("join Rcache 10.7.7.1", "join Rcacheop 10.7.7.2", "op Rcacheop");
        UUID uuid = running.player("Rcache").getUniqueId();
        // Joining loads the player's User into the cache under the UUID.
        assertTrue(User.getUsers().containsKey(uuid));
        running.run("quit Rcache");
        // After the quit the entry disappears, so the test waits for it.
        RunningPlugin.await(() -> !User.getUsers().containsKey(uuid));

        running.run("cmd Rcacheop user clearcache");
        running.awaitReceived("Rcacheop", "users from the cache.");
        // After clearcache, looking up an online player still yields a User with the right name.
        assertTrue(User.getByPlayer(running.player("Rcacheop")).getName().equals("Rcacheop"));
    }

    /**
     * Stopping ends the plug-in, so this runs in a host of its own: see main.
     */
    @Test
    void onStopStaffModeEndsForEveryoneOnline() throws Exception {
        // The child process's output goes to a temporary file that is read after it exits.
        File log = File.createTempFile("iutils-stop", ".log");
        // Starts the same java binary with the same classpath, running this class's main.
        Process host = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), UserCacheTest.class.getName())
                .redirectErrorStream(true).redirectOutput(log).start();
        try {
            // Fails if the child has not exited within 60 seconds; the finally kills it so it
            // never outlives the test.
            assertTrue(host.waitFor(60, TimeUnit.SECONDS));
        } finally {
            host.destroyForcibly();
        }
        String output = Files.readString(log.toPath(), StandardCharsets.UTF_8);
        // The log must show staff mode switched on at join, then survival and an empty slot 0
        // after the stop.
        assertTrue(output.contains("[Rstaffmode] You have enabled your staffmode"), output);
        assertTrue(output.contains("after stop: SURVIVAL, slot 0 null"), output);
    }

    /**
     * A host where staff join in staff mode (StaffMode.Join), stopped with a staff member online.
     */
    public static void main(String[] args) {
        RunningPlugin running = RunningPlugin.get();
        // STAFF_JOIN puts staff into staff mode as they join; the player rejoins after op so that
        // join happens with staff rights.
        IConfig.STAFF_JOIN = true;
        running.run("join Rstaffmode", "op Rstaffmode", "quit Rstaffmode", "join Rstaffmode");
        CraftPlayer player = running.player("Rstaffmode");
        running.awaitReceived("Rstaffmode", "You have enabled your staffmode");
        running.run("stop");
        // Printed after the stop for the parent test to find: the game mode and slot 0 show what
        // the shutdown restored.
        System.out.println("after stop: " + player.getGameMode() + ", slot 0 " + player.getInventory().getItem(0));
        // Exits explicitly so the process ends and the parent's waitFor returns.
        System.exit(0);
    }
}
