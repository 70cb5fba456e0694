/*
 * Keeps a shared registry of servers by name, each holding its last known status, mute and
 * slow-chat settings. Remote entries are filled through the setters, and lastUpdate decides
 * whether a server counts as online. The local server's object builds a fresh JSON status from
 * Bukkit and the server manager rather than from its own fields. Lookups match names
 * case-insensitively, and getByName registers an unknown name instead of returning null.
 */
package cc.solvomex.iutils.server;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.utils.JsonBuilder;
import cc.solvomex.iutils.utils.TimeUtils;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Bukkit;

public class IServer {

    /**
     * A copy-on-write list lets getByName and doesServerExist iterate over a snapshot while
     * constructors add new entries.
     */
    @Getter private static List<IServer> servers = new CopyOnWriteArrayList<>();

    private @Setter @Getter String name;
    private @Setter @Getter String motd;
    private @Setter @Getter int onlinePlayers, maximumPlayers;
    private @Setter @Getter boolean whitelisted;
    @Setter @Getter private double tps;
    /**
     * Epoch milliseconds of the last status received; isOnline compares it with the current time.
     */
    private @Setter @Getter long lastUpdate;
    private @Setter @Getter boolean chatMuted;
    /**
     * Remaining mute time, shown as text by getChatMuteRemaining through TimeUtils.formatTime.
     */
    private @Getter @Setter long chatMuteDuration;
    private @Setter @Getter boolean chatSlowed;
    private @Getter @Setter long chatSlowDuration;
    private @Getter @Setter long chatSlowDelay;

    /**
     * Every construction registers itself, so constructing the same name twice leaves two entries
     * in servers.
     */
    public IServer(String name) {
        this.name = name;

        servers.add(this);
    }

    /**
     * On a miss this constructs and registers a new server, so it never returns null, and looking
     * up an unknown name adds that name to the registry.
     */
    public static IServer getByName(String name) {
        for(IServer server : servers) {
            if(server.getName().equalsIgnoreCase(name))
                return server;
        }

        return new IServer(name);
    }

    /**
     * Same case-insensitive match as getByName but with no side effect; check here first when an
     * unknown name must not be registered.
     */
    public static boolean doesServerExist(String name) {
        for(IServer server : servers) {
            if(server.getName().equalsIgnoreCase(name))
                return true;
        }

        return false;
    }

    /**
     * Offline takes precedence over the whitelist: a whitelisted server with no update in the last
     * 5 seconds reports the Offline message.
     */
    public String getStatus() {
        String status;

        if(isOnline())
            if(whitelisted)
                status = IUtils.getInstance().getIMessages().get("Server-Status.Whitelisted");
            else
                status = IUtils.getInstance().getIMessages().get("Server-Status.Online");
        else
            status = IUtils.getInstance().getIMessages().get("Server-Status.Offline");

        return status;
    }

    // returns an object to send via redis containing information about the current server
    public JsonObject getRedisInformation() {
        // Values are read live from Bukkit and the server manager, not from this object's fields;
        // only name comes from the instance.
        String motd = Bukkit.getMotd();
        int onlinePlayers = Bukkit.getOnlinePlayers().size();
        int maximumPlayers = Bukkit.getMaxPlayers();
        boolean whitelisted = Bukkit.hasWhitelist();

        // Spigot returns TPS averages over 1, 5 and 15 minutes, so index 1 picks the 5-minute
        // average.
        double tps = Bukkit.spigot().getTPS()[1];

        boolean chatMuted = IUtils.getInstance().getServerManager().isChatMuted();
        long chatMuteDuration = IUtils.getInstance().getServerManager().getRemainingMutedChat();
        boolean chatSlowed = IUtils.getInstance().getServerManager().isChatSlowed();
        long chatSlowDuration = IUtils.getInstance().getServerManager().getRemainingSlowChat();
        long chatSlowDelay = IUtils.getInstance().getServerManager().getSlowChatDelay();

        // These keys define the payload format, and whoever reads SERVER_UPDATE must use the same
        // names.
        JsonBuilder builder = new JsonBuilder()
                .add("server", name)
                .add("motd", motd)
                .add("onlinePlayers", onlinePlayers)
                .add("maximumPlayers", maximumPlayers)
                .add("whitelisted", whitelisted)
                .add("tps", tps)
                .add("chatMuted", chatMuted)
                .add("chatMuteDuration", chatMuteDuration)
                .add("chatSlowed", chatSlowed)
                .add("chatSlowDuration", chatSlowDuration)
                .add("chatSlowDelay", chatSlowDelay);

        return builder.build();
    }

    public String getChatMuteRemaining() {
        return TimeUtils.formatTime(chatMuteDuration);
    }

    public String getChatSlowRemaining() {
        return TimeUtils.formatTime(chatSlowDuration);
    }

    public String getChatSlowDelayString() {
        return TimeUtils.formatTime(chatSlowDelay);
    }

    public boolean isOnline() {
        // Online means updated less than 5000 ms ago; e.g. an update 3000 ms ago counts as online,
        // one 6000 ms ago as offline. The default lastUpdate of 0 makes new entries offline.
        return System.currentTimeMillis() - lastUpdate < 5000;
    }
}
