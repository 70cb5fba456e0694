/*
 * Tracks a user's name, address and server across the connection lifecycle. Pre-login records the
 * name, stores the connecting IP for a user with no address yet, and runs checkAlts. Join sets up
 * permissions and announces staff joins or switches through the publisher, based on the stored
 * last server. Off the main thread it then decides whether a player with iutils.login must go
 * through the login flow, by comparing the stored address with the SHA-256 hash of the current IP.
 * Quit announces a staff leave, clears lastServer and removes the player's report.
 */
package cc.solvomex.iutils.listener;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.tasks.LoginTask;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.utils.IConfig;
import cc.solvomex.iutils.utils.JsonBuilder;
import cc.solvomex.iutils.utils.Payload;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class UserListener implements Listener {

    private IUtils instance;

    public UserListener(IUtils instance) {
        this.instance = instance;
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerPreLogin(AsyncPlayerPreLoginEvent event) {
        User user = User.getByUUID(event.getUniqueId());

        user.setName(event.getName());

        // The host string is stripped of any "/" before use.
        String ip = event.getAddress().getHostAddress().replaceAll("/", "");

        // Both Java null and the literal string "null" count as no address yet.
        if (user.getAddress() == null || user.getAddress().equals("null")) {
            user.setAddress(ip);
            user.addAddress(ip);
        }

        user.checkAlts();
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        User user = User.getByPlayer(player);

        // In place before the iutils.staff checks below, so rank staff are announced too.
        user.setupPermissions();

        // lastServer is read before it is overwritten. Null means the player came from no tracked
        // server, so a STAFF_JOIN is sent. Otherwise a STAFF_SWITCH carries the previous server.
        String lastServer = user.getLastServer();
        user.setLastServer(IConfig.SERVER_NAME);
        if (lastServer == null) {
            if (player.hasPermission("iutils.staff")) {
                instance.getPublisher().write(Payload.STAFF_JOIN, new JsonBuilder().add("server", IConfig.SERVER_NAME).add("uuid", player.getUniqueId()).build());
            }
        } else {
            if (player.hasPermission("iutils.staff")) {
                instance.getPublisher().write(Payload.STAFF_SWITCH, new JsonBuilder().add("server", IConfig.SERVER_NAME).add("previous", lastServer).add("uuid", player.getUniqueId()).build());
            }
        }

        user.setLastServer(IConfig.SERVER_NAME);
        user.save("lastServer", IConfig.SERVER_NAME);

        // The address and login checks run on the plugin's executor rather than the event thread.
        IUtils.getInstance().getExecutorService().execute(() -> {
            String ip = player.getAddress().getAddress().getHostAddress().replaceAll("/", "");
            String hashedIp = getHashedIp(ip);

            // A first-ever address is stored as the raw IP and the login check is skipped.
            if (user.getAddress() == null || user.getAddress().equals("null")) {
                user.setAddress(ip);
                user.addAddress(ip);

                user.save();
                return;
            }

            // Players without iutils.login always have their address updated and never enter the
            // login flow.
            if (!player.hasPermission("iutils.login")) {
                user.setAddress(ip);
                user.addAddress(ip);

                user.save();
                return;
            }

            // A mismatch marks the player in LoginListener.loginPlayers and starts LoginTask every
            // 20 ticks after a 20-tick delay. The stored address is left as it was.
            if (!user.getAddress().equalsIgnoreCase(hashedIp)) {
                LoginListener.loginPlayers.add(player.getUniqueId());
                new LoginTask(player.getUniqueId()).runTaskTimerAsynchronously(instance, 20L, 20L);
                user.save();
                return;
            }

            // Reached only when the stored address equals the hash of the current IP.
            player.sendMessage(instance.getIMessages().get("Login.Login"));

            user.addAddress(ip);
            user.save();
        });
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        User user = User.getByPlayer(player);

        IUtils.getInstance().getExecutorService().execute(() -> {
            // lastServer is cleared only while it still names this server, so a value naming
            // another server is kept.
            if (user.getLastServer() != null && user.getLastServer().equalsIgnoreCase(IConfig.SERVER_NAME)) {
                if (player.hasPermission("iutils.staff")) {
                    instance.getPublisher().write(Payload.STAFF_LEAVE, new JsonBuilder().add("server", IConfig.SERVER_NAME).add("uuid", player.getUniqueId()).build());
                }

                user.setLastServer(null);
                user.save("lastServer", null);
            }

            // The report is looked up by player name, not UUID.
            instance.getReportManager().removeReport(player.getName());

            user.save();
        });
    }

    /**
     * Hashes the IP's bytes, in the platform default charset, with SHA-256. The digest is read as
     * a positive BigInteger and returned in decimal digits, not hex. It returns null if SHA-256 is
     * unavailable.
     */
    public static String getHashedIp(String input) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");

            messageDigest.update(input.getBytes());

            return new BigInteger(1, messageDigest.digest()).toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}
