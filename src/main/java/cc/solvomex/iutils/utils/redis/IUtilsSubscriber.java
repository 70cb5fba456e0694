/*
 * Listens on the Redis channel "IUtils" and turns each JSON message from the network into local
 * effects. Those effects are updated server status, staff notices, reloaded ranks and permissions,
 * and punishment broadcasts, kicks and notices. The constructor opens one Jedis connection,
 * authenticates it when configured, and hands it to a background thread that blocks in subscribe.
 * Each message is split into a Payload name and a "data" object, and a switch on the payload reads
 * that case's fields, fills templates from instance.getIMessages() and sends them through CC or
 * directly to players. In the ban, mute, blacklist, warn and strike cases, the kick or notice for
 * the target player is scheduled back onto the server's main thread.
 */
package cc.solvomex.iutils.utils.redis;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.server.IServer;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.user.punishments.Ban;
import cc.solvomex.iutils.user.punishments.Blacklist;
import cc.solvomex.iutils.user.punishments.Mute;
import cc.solvomex.iutils.user.punishments.Strike;
import cc.solvomex.iutils.user.punishments.Warn;
import cc.solvomex.iutils.user.rank.Rank;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.IConfig;
import cc.solvomex.iutils.utils.Payload;
import cc.solvomex.iutils.utils.TimeUtils;
import cc.solvomex.iutils.utils.manager.PlayerManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

/**
 * Constructing an instance is enough to start listening. There is no separate start call: the
 * constructor connects, authenticates and starts the subscriber thread itself.
 */
public class IUtilsSubscriber {

    /**
     * Listener built by get(). It is kept so a caller can unsubscribe it, which ends the blocking
     * subscribe call and lets the thread's finally block close jedis.
     */
    private JedisPubSub jedisPubSub;
    /**
     * Connection dedicated to the subscription. While a connection is subscribed, Redis accepts
     * only subscription commands on it, so this connection cannot also be used to publish or read
     * data.
     */
    private Jedis jedis;

    /**
     * Plugin instance. It supplies the message templates, the player manager, the logger, and the
     * plugin owner passed to the scheduler's runTask calls.
     */
    private IUtils instance;
    /**
     * One parser shared by all messages. Messages are handled one at a time on the subscriber
     * thread, so it is not used by two threads at once from this class.
     */
    private JsonParser jsonParser = new JsonParser();

    public IUtilsSubscriber(IUtils instance) {
        this.instance = instance;
        // Host and port are read from IConfig once, here. Changing the config values later does
        // not move this connection.
        jedis = new Jedis(IConfig.REDIS_HOST, IConfig.REDIS_PORT);
        // Authentication runs on the constructing thread, before the subscriber thread starts
        // using the connection. When REDIS_AUTH is set, subscribe therefore never runs on an
        // unauthenticated connection.
        if (IConfig.REDIS_AUTH) {
            jedis.auth(IConfig.REDIS_PASSWORD);
        }
        // Called last, so jedis and the other fields are set before the new thread reads them.
        subscribe();
    }

    private void subscribe() {
        // The listener is assigned before the thread starts, so getJedisPubSub already returns it
        // while the subscribe call is still being set up.
        jedisPubSub = get();
        // Jedis.subscribe blocks the calling thread until the subscription ends, so it runs on its
        // own thread, which closes the connection when the subscription ends. Every onMessage call
        // below runs on that thread, not on the server's main thread.
        new Thread(() -> {
            try {
                // Blocks here until the listener is unsubscribed or the connection fails. A
                // failure exception passes through the finally block and ends the thread, and
                // nothing in this class reconnects.
                jedis.subscribe(jedisPubSub, "IUtils");
            } finally {
                // Runs on a normal end and on failure, so the socket is released either way.
                jedis.close();
            }
        }).start();
    }

    /**
     * Builds the listener. It handles one message at a time on the subscriber thread. A message
     * whose handling throws is printed and skipped, so the subscription goes on.
     */
    private JedisPubSub get() {
        return new JedisPubSub() {
            @Override
            public void onMessage(String channel, String redisMessage) {
                // An exception thrown out of onMessage would end the subscribe call and the
                // subscriber thread, and no later message would be received.
                try {
                    handle(channel, redisMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Parses and dispatches one message of the shape {"payload": "<Payload name>", "data":
            // {...}}. A missing key or a wrong type inside data throws, and onMessage catches it.
            // Steps a case already ran before the throw are not undone.
            private void handle(String channel, String redisMessage) {
                // Only a guard, since the subscription covers the "IUtils" channel alone. The
                // comparison ignores case.
                if (!channel.equalsIgnoreCase("IUtils"))
                    return;

                // Throws on malformed JSON or on a top level that is not an object. onMessage then
                // prints the error and the message is dropped.
                JsonObject redisJson = jsonParser.parse(redisMessage).getAsJsonObject();

                Payload payload;

                try {
                    // Enum valueOf needs the exact, case-sensitive constant name. For example,
                    // "BAN" selects the BAN case, while "ban" throws IllegalArgumentException and
                    // ends up in the warning below.
                    payload = Payload.valueOf(redisJson.get("payload").getAsString());
                } catch (Exception e) {
                    instance.getLogger().warning("Received payload that could not be passed: " + redisJson.get("payload").getAsString());
                    // An unknown payload name is logged as a warning and dropped, without a stack
                    // trace.
                    return;
                }

                // Every case reads its fields from this object. When a key is absent, get returns
                // null and the getAs call that follows throws.
                JsonObject json = redisJson.get("data").getAsJsonObject();

                // Variables declared in one case share the scope of the whole switch block, among
                // them reason, silent, executor, bcMsg, hoverMsg, uuid, user, rank and id. Later
                // cases therefore assign them instead of declaring them again, and each case
                // assigns them before reading them. A Payload constant with no case here does
                // nothing.
                switch (payload) {
                    // Mirrors one remote server's status into the local IServer object. All eleven
                    // fields are read before any setter runs, so a message missing one of them
                    // throws before the server object is changed.
                    case SERVER_UPDATE:
                        String name = json.get("server").getAsString();
                        String motd = json.get("motd").getAsString();
                        int onlinePlayers = json.get("onlinePlayers").getAsInt();
                        int maximumPlayers = json.get("maximumPlayers").getAsInt();
                        boolean whitelisted = json.get("whitelisted").getAsBoolean();
                        double tps = json.get("tps").getAsDouble();
                        boolean chatMuted = json.get("chatMuted").getAsBoolean();
                        long chatMuteDuration = json.get("chatMuteDuration").getAsLong();
                        boolean chatSlowed = json.get("chatSlowed").getAsBoolean();
                        long chatSlowDuration = json.get("chatSlowDuration").getAsLong();
                        long chatSlowDelay = json.get("chatSlowDelay").getAsLong();

                        IServer server = IServer.getByName(name);
                        server.setMotd(motd);
                        server.setOnlinePlayers(onlinePlayers);
                        server.setMaximumPlayers(maximumPlayers);
                        server.setWhitelisted(whitelisted);
                        server.setTps(tps);
                        server.setChatMuted(chatMuted);
                        server.setChatMuteDuration(chatMuteDuration);
                        server.setChatSlowed(chatSlowed);
                        server.setChatSlowDuration(chatSlowDuration);
                        server.setChatSlowDelay(chatSlowDelay);
                        // Stamped with this server's clock when the message is received, not with
                        // a time carried in the message.
                        server.setLastUpdate(System.currentTimeMillis());
                        break;
                    // Staff join notice: the staff member is looked up by UUID for their colored
                    // name, and the "Staff.Join" template gets %player% and %server%.
                    case STAFF_JOIN:
                        String joinServer = json.get("server").getAsString();
                        UUID joinUUID = UUID.fromString(json.get("uuid").getAsString());
                        User joinUser = User.getByUUID(joinUUID);

                        // replaceAll treats its first argument as a regex and its second as a
                        // replacement string, in which $ and backslash are special. Placeholders
                        // like "%player%" contain no regex metacharacters, so they match
                        // literally.
                        String joinMessage = instance.getIMessages().get("Staff.Join")
                                .replaceAll("%player%", joinUser.getColoredName())
                                .replaceAll("%server%", joinServer);

                        CC.sendToStaff(joinMessage);
                        break;
                    // Same as the join notice, plus %previous% for the server the staff member
                    // came from.
                    case STAFF_SWITCH:
                        String switchServer = json.get("server").getAsString();
                        String switchPrevious = json.get("previous").getAsString();
                        UUID switchUUID = UUID.fromString(json.get("uuid").getAsString());
                        User switchUser = User.getByUUID(switchUUID);

                        String joinSwitchMessage = instance.getIMessages().get("Staff.Switch")
                                .replaceAll("%player%", switchUser.getColoredName())
                                .replaceAll("%previous%", switchPrevious)
                                .replaceAll("%server%", switchServer);

                        CC.sendToStaff(joinSwitchMessage);
                        break;
                    case STAFF_CHAT:
                        String staffChatServer = json.get("server").getAsString();
                        String staffMessage = json.get("message").getAsString();
                        // Doubles each backslash and then escapes each $, so the replaceAll below
                        // inserts the chat text literally. The order matters: escaping $ first
                        // would add backslashes that the second step then doubles. Example: "pay
                        // $5" becomes "pay \$5" and shows as "pay $5". Left unescaped, "$5" would
                        // be read as a reference to group 5, and replaceAll would throw
                        // IndexOutOfBoundsException.
                        staffMessage = staffMessage.replace("\\", "\\\\");
                        staffMessage = staffMessage.replace("$", "\\$");
                        UUID staffUUID = UUID.fromString(json.get("uuid").getAsString());
                        User staffUser = User.getByUUID(staffUUID);

                        // Color codes are stripped from the chat text only, after escaping. The
                        // sender's colored name keeps its colors.
                        String staffChatMessage = instance.getIMessages().get("Staff.Chat")
                                .replaceAll("%player%", staffUser.getColoredName())
                                .replaceAll("%server%", staffChatServer)
                                .replaceAll("%message%", ChatColor.stripColor(staffMessage));

                        CC.sendToStaff(staffChatMessage);
                        break;
                    // Admin chat is not sent through CC. It filters its recipients itself, below.
                    case ADMIN_CHAT:
                        String adminChatServer = json.get("server").getAsString();
                        String adminMessage = json.get("message").getAsString();
                        adminMessage = adminMessage.replace("\\", "\\\\");
                        adminMessage = adminMessage.replace("$", "\\$");
                        UUID adminUUID = UUID.fromString(json.get("uuid").getAsString());
                        User adminUser = User.getByUUID(adminUUID);

                        String adminChatMessage = instance.getIMessages().get("Staff.AdminChat")
                                .replaceAll("%player%", adminUser.getColoredName())
                                .replaceAll("%server%", adminChatServer)
                                .replaceAll("%message%", ChatColor.stripColor(adminMessage));

                        // Each online player with the "iutils.adminchat" permission receives the
                        // message unless their User has notifications disabled.
                        for (Player current : Bukkit.getOnlinePlayers()) {
                            // The User is fetched for every online player, before the permission
                            // check.
                            User currentUser = User.getByUUID(current.getUniqueId());
                            if (current.hasPermission("iutils.adminchat")) {
                                if (!currentUser.isNotificationsDisabled()) {
                                    current.sendMessage(adminChatMessage);
                                }
                            }
                        }

                        // The console always receives admin chat, whatever the notification
                        // settings.
                        Bukkit.getConsoleSender().sendMessage(adminChatMessage);
                        break;
                    // Same shape as the join notice, using the "Staff.Leave" template.
                    case STAFF_LEAVE:
                        String leaveServer = json.get("server").getAsString();
                        UUID leaveUUID = UUID.fromString(json.get("uuid").getAsString());
                        User leaveUser = User.getByUUID(leaveUUID);

                        String leaveMessage = instance.getIMessages().get("Staff.Leave")
                                .replaceAll("%player%", leaveUser.getColoredName())
                                .replaceAll("%server%", leaveServer);

                        CC.sendToStaff(leaveMessage);
                        break;
                    // Staff request: the message text is escaped and color-stripped as in staff
                    // chat, then filled into "Staff.Request".
                    case REQUEST:
                        String requestServer = json.get("server").getAsString();
                        String requestMessage = json.get("message").getAsString();
                        requestMessage = requestMessage.replace("\\", "\\\\");
                        requestMessage = requestMessage.replace("$", "\\$");
                        UUID requestUUID = UUID.fromString(json.get("uuid").getAsString());
                        User requestUser = User.getByUUID(requestUUID);

                        String requestChatMessage = instance.getIMessages().get("Staff.Request")
                                .replaceAll("%player%", requestUser.getColoredName())
                                .replaceAll("%server%", requestServer)
                                .replaceAll("%message%", ChatColor.stripColor(requestMessage));

                        CC.sendToStaff(requestChatMessage);
                        break;
                    // Report notice: the reporter comes from "uuid" and the reported player from
                    // "targetUUID". Only the reason is escaped and color-stripped.
                    case REPORT:
                        String reportServer = json.get("server").getAsString();
                        String reason = json.get("reason").getAsString();
                        reason = reason.replace("\\", "\\\\");
                        reason = reason.replace("$", "\\$");
                        UUID reportUUID = UUID.fromString(json.get("uuid").getAsString());
                        UUID againstUUID = UUID.fromString(json.get("targetUUID").getAsString());
                        User reportUser = User.getByUUID(reportUUID);
                        User against = User.getByUUID(againstUUID);

                        // %target% is replaced last, with the reported player's colored name.
                        String reportMessage = instance.getIMessages().get("Staff.Report")
                                .replaceAll("%player%", reportUser.getColoredName())
                                .replaceAll("%server%", reportServer)
                                .replaceAll("%reason%", ChatColor.stripColor(reason))
                                .replaceAll("%target%", against.getColoredName());

                        // The finished line is the template text, a space, [Accept], a space and
                        // [Deny]. Each button shows a hover hint and runs a command when clicked.
                        TextComponent mainComponent = new TextComponent();
                        mainComponent.setText(reportMessage);

                        TextComponent acceptComponent = new TextComponent();
                        acceptComponent.setText(CC.GREEN + "[Accept]");
                        acceptComponent.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(CC.GREEN + "Click here to accept this report.").create()));
                        // The command is keyed by the reported player's name. For a target named
                        // Foo, clicking runs "/reports accept Foo" as the clicking player.
                        acceptComponent.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/reports accept " + against.getName()));

                        TextComponent denyComponent = new TextComponent();
                        denyComponent.setText(CC.RED + "[Deny]");
                        denyComponent.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(CC.RED + "Click here to deny this report.").create()));
                        // Deny mirrors accept with "/reports deny" and the same target name.
                        denyComponent.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/reports deny " + against.getName()));

                        mainComponent.addExtra(" ");
                        mainComponent.addExtra(acceptComponent);
                        mainComponent.addExtra(" ");
                        mainComponent.addExtra(denyComponent);

                        CC.sendToStaff(mainComponent);
                        break;
                    // Freeze-all notice. The executor may be a player or plain text, so it is
                    // resolved through the player manager's callback before the message is built.
                    case FREEZE_ALL:
                        String type = json.get("type").getAsString();
                        String freezeServer = json.get("server").getAsString();
                        // The callback gets a UUID or null. On null, the raw "executor" text is
                        // shown unchanged. Otherwise the user's colored name is used. The notice
                        // is sent from inside the callback, which captures json, type and
                        // freezeServer.
                        instance.getPlayerManager().getUUID(json.get("executor").getAsString(), uuid -> {
                            String executorName;
                            if (uuid == null) {
                                executorName = json.get("executor").getAsString();
                            } else {
                                User executor = User.getByUUID(uuid);
                                executorName = executor.getColoredName();
                            }

                            // Types are compared case-insensitively. Any type other than "freeze"
                            // or "unfreeze" sends nothing.
                            if (type.equalsIgnoreCase("freeze")) {
                                String freezeAllMessage = instance.getIMessages().get("Staff.Freeze-All.Freeze")
                                        .replaceAll("%player%", executorName)
                                        .replaceAll("%server%", freezeServer);

                                CC.sendToStaff(freezeAllMessage);
                            } else if (type.equalsIgnoreCase("unfreeze")) {
                                String freezeAllMessage = instance.getIMessages().get("Staff.Freeze-All.Unfreeze")
                                        .replaceAll("%player%", executorName)
                                        .replaceAll("%server%", freezeServer);

                                CC.sendToStaff(freezeAllMessage);
                            }
                        });
                        break;
                    // Single-player freeze notices. The executor is resolved the same way as for
                    // freeze-all.
                    case FREEZE:
                        String freezeSingleServer = json.get("server").getAsString();
                        String freezeSingleType = json.get("type").getAsString();
                        instance.getPlayerManager().getUUID(json.get("executor").getAsString(), uuid -> {
                            String executor;
                            if (uuid == null) {
                                executor = json.get("executor").getAsString();
                            } else {
                                User executorUser = User.getByUUID(uuid);
                                executor = executorUser.getColoredName();
                            }

                            // "admit" and "logout" return before "target" is read, so those
                            // messages may omit it. In them, %player% holds the resolved
                            // "executor" field.
                            if (freezeSingleType.equalsIgnoreCase("admit")) {
                                String freezeAdmitMessage = instance.getIMessages().get("Staff.Freeze.Admit")
                                        .replaceAll("%player%", executor)
                                        .replaceAll("%server%", freezeSingleServer);

                                CC.sendToStaff(freezeAdmitMessage);
                                return;
                            } else if (freezeSingleType.equalsIgnoreCase("logout")) {
                                String freezeLogoutMessage = instance.getIMessages().get("Staff.Freeze.Logout")
                                        .replaceAll("%player%", executor)
                                        .replaceAll("%server%", freezeSingleServer);

                                CC.sendToStaff(freezeLogoutMessage);
                                return;
                            }

                            // Read for every other type, so "target" must hold a valid UUID. A
                            // type that matches none of the branches below still parses it and
                            // then sends nothing.
                            UUID targetUUID = UUID.fromString(json.get("target").getAsString());
                            User targetUser = User.getByUUID(targetUUID);

                            if (freezeSingleType.equalsIgnoreCase("unfreeze")) {
                                String freezeSingleMessage = instance.getIMessages().get("Staff.Freeze.Unfreeze")
                                        .replaceAll("%player%", executor)
                                        .replaceAll("%server%", freezeSingleServer)
                                        .replaceAll("%target%", targetUser.getColoredName());

                                CC.sendToStaff(freezeSingleMessage);
                            } else if (freezeSingleType.equalsIgnoreCase("freeze")) {
                                String freezeSingleMessage = instance.getIMessages().get("Staff.Freeze.Freeze")
                                        .replaceAll("%player%", executor)
                                        .replaceAll("%server%", freezeSingleServer)
                                        .replaceAll("%target%", targetUser.getColoredName());

                                CC.sendToStaff(freezeSingleMessage);
                            } else if (freezeSingleType.equalsIgnoreCase("unlock")) {
                                String freezeSingleMessage = instance.getIMessages().get("Staff.Freeze.Unlock")
                                        .replaceAll("%player%", executor)
                                        .replaceAll("%server%", freezeSingleServer)
                                        .replaceAll("%target%", targetUser.getColoredName());

                                CC.sendToStaff(freezeSingleMessage);
                            }
                        });
                        break;
                    // Panic notice, built like the join notice from "uuid" and "server".
                    case PANIC:
                        String panicServer = json.get("server").getAsString();
                        UUID panicUUID = UUID.fromString(json.get("uuid").getAsString());
                        User panicUser = User.getByUUID(panicUUID);

                        String panicMessage = instance.getIMessages().get("Staff.Panic")
                                .replaceAll("%player%", panicUser.getColoredName())
                                .replaceAll("%server%", panicServer);

                        CC.sendToStaff(panicMessage);
                        break;
                    // Chat mute notice. The executor is resolved through the callback as in the
                    // freeze cases.
                    case MUTECHAT:
                        String muteServer = json.get("server").getAsString();
                        String muteType = json.get("type").getAsString();
                        instance.getPlayerManager().getUUID(json.get("executor").getAsString(), uuid -> {
                            String executor;
                            if (uuid == null) {
                                executor = json.get("executor").getAsString();
                            } else {
                                User executorUser = User.getByUUID(uuid);
                                executor = executorUser.getColoredName();
                            }

                            // Only "mute" reads "duration", which formatTime takes as seconds.
                            // "unmute" ignores it, and other types send nothing.
                            if (muteType.equalsIgnoreCase("mute")) {
                                String muteChatMessage = instance.getIMessages().get("Staff.MuteChat.Mute")
                                        .replaceAll("%player%", executor)
                                        .replaceAll("%server%", muteServer)
                                        .replaceAll("%duration%", TimeUtils.formatTime(json.get("duration").getAsLong(), TimeUnit.SECONDS));

                                CC.sendToStaff(muteChatMessage);
                            } else if (muteType.equalsIgnoreCase("unmute")) {
                                String muteChatMessage = instance.getIMessages().get("Staff.MuteChat.Unmute")
                                        .replaceAll("%player%", executor)
                                        .replaceAll("%server%", muteServer);

                                CC.sendToStaff(muteChatMessage);
                            }
                        });
                        break;
                    // Chat slow notice, resolved like the chat mute notice.
                    case SLOWCHAT:
                        String slowServer = json.get("server").getAsString();
                        String slowType = json.get("type").getAsString();
                        instance.getPlayerManager().getUUID(json.get("executor").getAsString(), uuid -> {
                            String executor;
                            if (uuid == null) {
                                executor = json.get("executor").getAsString();
                            } else {
                                User executorUser = User.getByUUID(uuid);
                                executor = executorUser.getColoredName();
                            }

                            // "slow" reads both "duration" and "delay" as seconds. "unslow" needs
                            // neither.
                            if (slowType.equalsIgnoreCase("slow")) {
                                String slowChatMessage = instance.getIMessages().get("Staff.SlowChat.Slow")
                                        .replaceAll("%player%", executor)
                                        .replaceAll("%server%", slowServer)
                                        .replaceAll("%duration%", TimeUtils.formatTime(json.get("duration").getAsLong(), TimeUnit.SECONDS))
                                        .replaceAll("%delay%", TimeUtils.formatTime(json.get("delay").getAsLong(), TimeUnit.SECONDS));

                                CC.sendToStaff(slowChatMessage);
                            } else if (slowType.equalsIgnoreCase("unslow")) {
                                String unslowChatMessage = instance.getIMessages().get("Staff.SlowChat.Unslow")
                                        .replaceAll("%player%", executor)
                                        .replaceAll("%server%", slowServer);

                                CC.sendToStaff(unslowChatMessage);
                            }
                        });
                        break;
                    // Clear-chat notice. It needs only "executor" and "server" and has no type
                    // field.
                    case CLEARCHAT:
                        String clearServer = json.get("server").getAsString();
                        instance.getPlayerManager().getUUID(json.get("executor").getAsString(), uuid -> {
                            String executor;
                            if (uuid == null) {
                                executor = json.get("executor").getAsString();
                            } else {
                                User executorUser = User.getByUUID(uuid);
                                executor = executorUser.getColoredName();
                            }

                            String clearChatMessage = instance.getIMessages().get("Staff.ClearChat")
                                    .replaceAll("%player%", executor)
                                    .replaceAll("%server%", clearServer);

                            CC.sendToStaff(clearChatMessage);
                        });
                        break;
                    // Grant added on another server. The user is reloaded and, if online here,
                    // told the rank, duration and reason. Every grant and rank case runs the same
                    // three calls (load, activateNextGrant, setupPermissions) in the same order.
                    case GRANT_ADD:
                        // uuid, user and rank are declared here and reused by the grant-remove,
                        // grant-expire and user-update cases.
                        UUID uuid = UUID.fromString(json.get("uuid").getAsString());
                        User user = User.getByUUID(uuid);
                        Rank rank = Rank.getByName(json.get("rank").getAsString());
                        // "duration" is read as seconds and formatted before it fills %duration%.
                        String duration = TimeUtils.formatTime(json.get("duration").getAsLong(), TimeUnit.SECONDS);
                        String addReason = json.get("reason").getAsString();
                        addReason = addReason.replace("\\", "\\\\");
                        addReason = addReason.replace("$", "\\$");

                        // The reload runs even when the player is not on this server. Only the
                        // message at the end depends on the player being present.
                        user.load();
                        user.activateNextGrant();
                        user.setupPermissions();

                        // Bukkit.getPlayer returns null when the player is not online on this
                        // server. In that case only the reload happens.
                        Player updatedPlayer = Bukkit.getPlayer(uuid);

                        if (updatedPlayer != null) {
                            updatedPlayer.sendMessage(instance.getIMessages().get("Grant.Applied-Target")
                                    .replaceAll("%rank%", rank.getColoredName())
                                    .replaceAll("%duration%", duration)
                                    .replaceAll("%reason%", addReason));
                        }
                        break;
                    // Grant removed: the same reload steps as a grant being added, with an escaped
                    // reason and no duration.
                    case GRANT_REMOVE:
                        uuid = UUID.fromString(json.get("uuid").getAsString());
                        user = User.getByUUID(uuid);
                        rank = Rank.getByName(json.get("rank").getAsString());
                        String removeReason = json.get("reason").getAsString();
                        removeReason = removeReason.replace("\\", "\\\\");
                        removeReason = removeReason.replace("$", "\\$");

                        user.load();
                        user.activateNextGrant();
                        user.setupPermissions();

                        updatedPlayer = Bukkit.getPlayer(uuid);
                        if (updatedPlayer != null) {
                            String message = instance.getIMessages().get("Grant.Removed-Target")
                                    .replaceAll("%rank%", rank.getColoredName())
                                    .replaceAll("%reason%", removeReason);

                            updatedPlayer.sendMessage(message);
                        }
                        break;
                    // Grant expired: identical to removal except for the "Grant.Expired" template.
                    case GRANT_EXPIRE:
                        uuid = UUID.fromString(json.get("uuid").getAsString());
                        user = User.getByUUID(uuid);
                        rank = Rank.getByName(json.get("rank").getAsString());
                        String expireReason = json.get("reason").getAsString();
                        expireReason = expireReason.replace("\\", "\\\\");
                        expireReason = expireReason.replace("$", "\\$");

                        user.load();
                        user.activateNextGrant();
                        user.setupPermissions();

                        updatedPlayer = Bukkit.getPlayer(uuid);
                        if (updatedPlayer != null) {
                            String message = instance.getIMessages().get("Grant.Expired")
                                    .replaceAll("%rank%", rank.getColoredName())
                                    .replaceAll("%reason%", expireReason);

                            updatedPlayer.sendMessage(message);
                        }
                        break;
                    // Rank changed: the message data is not read. The rank cache is refreshed
                    // first, then every online user is reloaded with the same three grant steps.
                    case RANK_UPDATE:
                        Rank.refreshRankCache();
                        for (Player updatingPlayer : Bukkit.getOnlinePlayers()) {
                            User updatingUser = User.getByPlayer(updatingPlayer);
                            updatingUser.load();
                            updatingUser.activateNextGrant();
                            updatingUser.setupPermissions();
                        }
                        break;
                    // Rank deleted: handled exactly like a rank update.
                    case RANK_DELETE:
                        Rank.refreshRankCache();
                        for (Player updatingPlayer : Bukkit.getOnlinePlayers()) {
                            User updatingUser = User.getByPlayer(updatingPlayer);
                            updatingUser.load();
                            updatingUser.activateNextGrant();
                            updatingUser.setupPermissions();
                        }
                        break;
                    // User update: only reloads the user. No grant is re-activated and permissions
                    // are not rebuilt here.
                    case USER_UPDATE:
                        uuid = UUID.fromString(json.get("uuid").getAsString());
                        user = User.getByUUID(uuid);
                        user.load();
                        break;
                    // Ban announcement. The message carries the target, the silent flag, the
                    // duration and the executor. The reason, duration text and end time come from
                    // the user's active Ban after reloading.
                    case BAN:
                        UUID banUUID = UUID.fromString(json.get("targetUUID").getAsString());
                        User banUser = User.getByUUID(banUUID);
                        // load runs before getActiveBan, so the ban is read from freshly loaded
                        // data.
                        banUser.load();

                        boolean silent = json.get("silent").getAsBoolean();
                        long banDuration = json.get("duration").getAsLong();

                        // Only -1 marks a permanent ban; any other value, including 0, picks the
                        // TempBan keys. Example: -1 with silent true gives "PermBan.Silent", and
                        // later "PermBan.Kick".
                        String durationType = (banDuration == -1) ? "PermBan" : "TempBan";
                        String executor;

                        // The executor field holds either a UUID string or plain text. A UUID is
                        // shown as that user's colored name, and other text is shown as-is. Unlike
                        // the freeze cases, there is no callback here, so the notice is built
                        // right away.
                        if (PlayerManager.isUUID(json.get("executor").getAsString())) {
                            User executorUser = User.getByUUID(UUID.fromString(json.get("executor").getAsString()));
                            executor = executorUser.getColoredName();
                        } else executor = json.get("executor").getAsString();

                        String bcMsg;
                        if (silent) {
                            bcMsg = instance.getIMessages().get(durationType + ".Silent");
                        } else bcMsg = instance.getIMessages().get(durationType + ".Broadcast");

                        Ban ban = banUser.getActiveBan();
                        bcMsg = bcMsg.replaceAll("%target%", banUser.getColoredName())
                                .replaceAll("%reason%", ban.getReason())
                                .replaceAll("%duration%", ban.getDuration())
                                .replaceAll("%until%", ban.getUntil())
                                .replaceAll("%executor%", executor);

                        // The hover text uses the same placeholders as the broadcast and is
                        // attached to it, so hovering the line shows the details.
                        String hoverMsg = instance.getIMessages().get("Ban.Hover")
                                .replaceAll("%target%", banUser.getColoredName())
                                .replaceAll("%reason%", ban.getReason())
                                .replaceAll("%duration%", ban.getDuration())
                                .replaceAll("%until%", ban.getUntil())
                                .replaceAll("%executor%", executor);

                        TextComponent banMessage = new TextComponent();
                        banMessage.setText(bcMsg);
                        banMessage.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(hoverMsg).create()));

                        // A silent ban is shown to staff only. Otherwise everyone on this server
                        // sees it.
                        if (silent) {
                            CC.sendToStaff(banMessage);
                        } else {
                            CC.sendToAll(banMessage);
                        }

                        // Null when the target is not on this server, and then nothing is kicked
                        // here.
                        Player banPlayer = Bukkit.getPlayer(banUUID);

                        if (banPlayer != null) {
                            // The kick is scheduled onto the main thread with runTask instead of
                            // running on the subscriber thread. It runs on a later tick, and
                            // captures ban, banPlayer and durationType.
                            Bukkit.getScheduler().runTask(instance, () -> {
                                // The kick text fills %executor% from ban.getExecutor() directly,
                                // not from the colored name resolved above. It also adds
                                // %remaining%.
                                String kickMessage = instance.getIMessages().get(durationType + ".Kick")
                                        .replaceAll("%reason%", ban.getReason())
                                        .replaceAll("%duration%", ban.getDuration())
                                        .replaceAll("%until%", ban.getUntil())
                                        .replaceAll("%remaining%", ban.getRemainingTime())
                                        .replaceAll("%executor%", ban.getExecutor());

                                banPlayer.kickPlayer(kickMessage);
                            });
                        }
                        break;
                    // Mute announcement: the same flow as a ban with the Mute keys. The target is
                    // sent a message instead of being kicked.
                    case MUTE:
                        UUID muteUUID = UUID.fromString(json.get("targetUUID").getAsString());
                        User muteUser = User.getByUUID(muteUUID);
                        muteUser.load();

                        // silent and executor were declared in the ban case and are reassigned
                        // here.
                        silent = json.get("silent").getAsBoolean();
                        long muteDuration = json.get("duration").getAsLong();

                        // -1 means permanent, as for bans. Any other value uses the TempMute keys.
                        String muteDurationType = (muteDuration == -1) ? "PermMute" : "TempMute";

                        if (PlayerManager.isUUID(json.get("executor").getAsString())) {
                            User executorUser = User.getByUUID(UUID.fromString(json.get("executor").getAsString()));
                            executor = executorUser.getColoredName();
                        } else executor = json.get("executor").getAsString();

                        if (silent) {
                            bcMsg = instance.getIMessages().get(muteDurationType + ".Silent");
                        } else bcMsg = instance.getIMessages().get(muteDurationType + ".Broadcast");

                        Mute mute = muteUser.getActiveMute();
                        bcMsg = bcMsg.replaceAll("%target%", muteUser.getColoredName())
                                .replaceAll("%reason%", mute.getReason())
                                .replaceAll("%duration%", mute.getDuration())
                                .replaceAll("%until%", mute.getUntil())
                                .replaceAll("%executor%", executor);

                        hoverMsg = instance.getIMessages().get("Mute.Hover")
                                .replaceAll("%target%", muteUser.getColoredName())
                                .replaceAll("%reason%", mute.getReason())
                                .replaceAll("%duration%", mute.getDuration())
                                .replaceAll("%until%", mute.getUntil())
                                .replaceAll("%executor%", executor);

                        TextComponent muteMessage = new TextComponent();
                        muteMessage.setText(bcMsg);
                        muteMessage.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(hoverMsg).create()));

                        if (silent) {
                            CC.sendToStaff(muteMessage);
                        } else {
                            CC.sendToAll(muteMessage);
                        }

                        Player mutePlayer = Bukkit.getPlayer(muteUUID);

                        if (mutePlayer != null) {
                            Bukkit.getScheduler().runTask(instance, () -> {
                                // The key is built from the duration type, for example
                                // "TempMute.Mute" for a timed mute.
                                String notifyMessage = instance.getIMessages().get(muteDurationType + ".Mute")
                                        .replaceAll("%reason%", mute.getReason())
                                        .replaceAll("%duration%", mute.getDuration())
                                        .replaceAll("%until%", mute.getUntil())
                                        .replaceAll("%remaining%", mute.getRemainingTime())
                                        .replaceAll("%executor%", mute.getExecutor());

                                mutePlayer.sendMessage(notifyMessage);
                            });
                        }
                        break;
                    // Blacklist announcement. There is no duration and only one set of "Blacklist"
                    // keys, and the target is kicked on the main thread.
                    case BLACKLIST:
                        UUID blacklistUUID = UUID.fromString(json.get("targetUUID").getAsString());
                        User blacklistUser = User.getByUUID(blacklistUUID);
                        blacklistUser.load();

                        silent = json.get("silent").getAsBoolean();

                        if (PlayerManager.isUUID(json.get("executor").getAsString())) {
                            User executorUser = User.getByUUID(UUID.fromString(json.get("executor").getAsString()));
                            executor = executorUser.getColoredName();
                        } else executor = json.get("executor").getAsString();

                        if (silent) {
                            bcMsg = instance.getIMessages().get("Blacklist.Silent");
                        } else bcMsg = instance.getIMessages().get("Blacklist.Broadcast");

                        Blacklist blacklist = blacklistUser.getActiveBlacklist();
                        bcMsg = bcMsg.replaceAll("%target%", blacklistUser.getColoredName())
                                .replaceAll("%reason%", blacklist.getReason())
                                .replaceAll("%executor%", executor);

                        hoverMsg = instance.getIMessages().get("Blacklist.Hover")
                                .replaceAll("%target%", blacklistUser.getColoredName())
                                .replaceAll("%reason%", blacklist.getReason())
                                .replaceAll("%executor%", executor);

                        TextComponent blacklistMessage = new TextComponent();
                        blacklistMessage.setText(bcMsg);
                        blacklistMessage.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(hoverMsg).create()));

                        if (silent) {
                            CC.sendToStaff(blacklistMessage);
                        } else {
                            CC.sendToAll(blacklistMessage);
                        }

                        Player blacklistPlayer = Bukkit.getPlayer(blacklistUUID);

                        if (blacklistPlayer != null) {
                            Bukkit.getScheduler().runTask(instance, () -> {
                                // The kick text uses the stored executor from the Blacklist
                                // object, not the resolved colored name.
                                String notifyMessage = instance.getIMessages().get("Blacklist.Kick")
                                        .replaceAll("%reason%", blacklist.getReason())
                                        .replaceAll("%executor%", blacklist.getExecutor());

                                blacklistPlayer.kickPlayer(notifyMessage);
                            });
                        }
                        break;
                    // Warning announcement. The warning is fetched by its "id", not from the
                    // reloaded user.
                    case WARN:
                        UUID warnUUID = UUID.fromString(json.get("targetUUID").getAsString());
                        User warnUser = User.getByUUID(warnUUID);
                        warnUser.load();

                        silent = json.get("silent").getAsBoolean();
                        // id is declared here and reused by the strike case.
                        int id = json.get("id").getAsInt();
                        Warn warn = Warn.getById(id);

                        if (PlayerManager.isUUID(json.get("executor").getAsString())) {
                            User executorUser = User.getByUUID(UUID.fromString(json.get("executor").getAsString()));
                            executor = executorUser.getColoredName();
                        } else executor = json.get("executor").getAsString();

                        if (silent) {
                            bcMsg = instance.getIMessages().get("Warn.Silent");
                        } else bcMsg = instance.getIMessages().get("Warn.Broadcast");

                        bcMsg = bcMsg.replaceAll("%target%", warnUser.getColoredName())
                                .replaceAll("%reason%", warn.getReason())
                                .replaceAll("%executor%", executor);

                        hoverMsg = instance.getIMessages().get("Warn.Hover")
                                .replaceAll("%target%", warnUser.getColoredName())
                                .replaceAll("%reason%", warn.getReason())
                                .replaceAll("%executor%", executor);

                        TextComponent warnMessage = new TextComponent();
                        warnMessage.setText(bcMsg);
                        warnMessage.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(hoverMsg).create()));

                        if (silent) {
                            CC.sendToStaff(warnMessage);
                        } else {
                            CC.sendToAll(warnMessage);
                        }

                        Player warnPlayer = Bukkit.getPlayer(warnUUID);
                        // executor is assigned in several cases, so it is not effectively final.
                        // The lambda needs this final copy. The same holds for strikeExecutor
                        // under STRIKE.
                        String warnExecutor = executor;

                        if (warnPlayer != null) {
                            Bukkit.getScheduler().runTask(instance, () -> {
                                String notifyMessage = instance.getIMessages().get("Warn.Warn")
                                        .replaceAll("%reason%", warn.getReason())
                                        .replaceAll("%executor%", warnExecutor);

                                warnPlayer.sendMessage(notifyMessage);
                                // The warning is marked as messaged only after the player has
                                // received it on the main thread. It stays unmarked when the
                                // player is not on this server.
                                warn.setMessaged(true);
                            });
                        }
                        break;
                    // Strike announcement. silent only chooses between the Silent and Broadcast
                    // templates.
                    case STRIKE:
                        UUID strikeUUID = UUID.fromString(json.get("targetUUID").getAsString());
                        User strikeUser = User.getByUUID(strikeUUID);
                        strikeUser.load();
                        silent = json.get("silent").getAsBoolean();
                        id = json.get("id").getAsInt();
                        Strike strike = Strike.getById(id);

                        if (PlayerManager.isUUID(json.get("executor").getAsString())) {
                            User executorUser = User.getByUUID(UUID.fromString(json.get("executor").getAsString()));
                            executor = executorUser.getColoredName();
                        } else executor = json.get("executor").getAsString();

                        if (silent) {
                            bcMsg = instance.getIMessages().get("Strike.Silent");
                        } else bcMsg = instance.getIMessages().get("Strike.Broadcast");

                        bcMsg = bcMsg.replaceAll("%target%", strikeUser.getColoredName())
                                .replaceAll("%reason%", strike.getReason())
                                .replaceAll("%executor%", executor);

                        hoverMsg = instance.getIMessages().get("Strike.Hover")
                                .replaceAll("%target%", strikeUser.getColoredName())
                                .replaceAll("%reason%", strike.getReason())
                                .replaceAll("%executor%", executor);

                        TextComponent strikeMessage = new TextComponent();
                        strikeMessage.setText(bcMsg);
                        strikeMessage.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(hoverMsg).create()));

                        // Sent to admins only, whatever the value of silent.
                        CC.sendToAdmins(strikeMessage);

                        Player strikePlayer = Bukkit.getPlayer(strikeUUID);
                        String strikeExecutor = executor;

                        if (strikePlayer != null) {
                            Bukkit.getScheduler().runTask(instance, () -> {
                                String notifyMessage = instance.getIMessages().get("Strike.Strike")
                                        .replaceAll("%reason%", strike.getReason())
                                        .replaceAll("%executor%", strikeExecutor);

                                strikePlayer.sendMessage(notifyMessage);
                                // As with warnings, the strike is marked as messaged only when the
                                // online target has been notified.
                                strike.setMessaged(true);
                            });
                        }
                        break;
                    // Kick announcement. The executor is resolved through the getUUID callback as
                    // in the freeze cases, and this case does not call kickPlayer.
                    case KICK:
                        UUID kickUUID = UUID.fromString(json.get("targetUUID").getAsString());
                        User kickUser = User.getByUUID(kickUUID);
                        kickUser.load();

                        // Separate names are used because the callback needs effectively final
                        // values, and silent and reason are reassigned in other cases.
                        boolean kickSilent = json.get("silent").getAsBoolean();
                        String kickReason = json.get("reason").getAsString();

                        instance.getPlayerManager().getUUID(json.get("executor").getAsString(), executorUUID -> {
                            String kickExecutor;
                            if (executorUUID == null) {
                                kickExecutor = json.get("executor").getAsString();
                            } else {
                                User executorUser = User.getByUUID(executorUUID);
                                kickExecutor = executorUser.getColoredName();
                            }

                            String kickBcMsg;
                            if (kickSilent) {
                                kickBcMsg = instance.getIMessages().get("Kick.Silent");
                            } else kickBcMsg = instance.getIMessages().get("Kick.Broadcast");

                            kickBcMsg = kickBcMsg.replaceAll("%target%", kickUser.getColoredName())
                                    .replaceAll("%reason%", kickReason)
                                    .replaceAll("%executor%", kickExecutor);

                            String kickHoverMsg = instance.getIMessages().get("Kick.Hover")
                                    .replaceAll("%target%", kickUser.getColoredName())
                                    .replaceAll("%reason%", kickReason)
                                    .replaceAll("%executor%", kickExecutor);

                            TextComponent kickMessage = new TextComponent();
                            kickMessage.setText(kickBcMsg);
                            kickMessage.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(kickHoverMsg).create()));

                            // Silent kicks go to staff only, otherwise to everyone on this server.
                            if (kickSilent) {
                                CC.sendToStaff(kickMessage);
                            } else {
                                CC.sendToAll(kickMessage);
                            }
                        });
                        break;
                    // Unban announcement. The reason comes from the message itself, not from a
                    // stored punishment. The executor is resolved without a callback, as in the
                    // ban case.
                    case UNBAN:
                        UUID unbanUUID = UUID.fromString(json.get("targetUUID").getAsString());
                        User unbanUser = User.getByUUID(unbanUUID);
                        unbanUser.load();

                        silent = json.get("silent").getAsBoolean();
                        reason = json.get("reason").getAsString();

                        if (PlayerManager.isUUID(json.get("executor").getAsString())) {
                            User executorUser = User.getByUUID(UUID.fromString(json.get("executor").getAsString()));
                            executor = executorUser.getColoredName();
                        } else executor = json.get("executor").getAsString();

                        if (silent) {
                            bcMsg = instance.getIMessages().get("Unban.Silent");
                        } else bcMsg = instance.getIMessages().get("Unban.Broadcast");

                        bcMsg = bcMsg.replaceAll("%target%", unbanUser.getColoredName())
                                .replaceAll("%reason%", reason)
                                .replaceAll("%executor%", executor);

                        hoverMsg = instance.getIMessages().get("Unban.Hover")
                                .replaceAll("%target%", unbanUser.getColoredName())
                                .replaceAll("%reason%", reason)
                                .replaceAll("%executor%", executor);

                        TextComponent unbanMessage = new TextComponent();
                        unbanMessage.setText(bcMsg);
                        unbanMessage.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(hoverMsg).create()));

                        // Silent unbans go to staff only, otherwise to everyone.
                        if (silent) {
                            CC.sendToStaff(unbanMessage);
                        } else {
                            CC.sendToAll(unbanMessage);
                        }
                        break;
                    // Unmute announcement, built the same way as the unban with the Unmute keys.
                    case UNMUTE:
                        UUID unmuteUUID = UUID.fromString(json.get("targetUUID").getAsString());
                        User unmuteUser = User.getByUUID(unmuteUUID);
                        unmuteUser.load();

                        silent = json.get("silent").getAsBoolean();
                        reason = json.get("reason").getAsString();

                        if (PlayerManager.isUUID(json.get("executor").getAsString())) {
                            User executorUser = User.getByUUID(UUID.fromString(json.get("executor").getAsString()));
                            executor = executorUser.getColoredName();
                        } else executor = json.get("executor").getAsString();

                        if (silent) {
                            bcMsg = instance.getIMessages().get("Unmute.Silent");
                        } else bcMsg = instance.getIMessages().get("Unmute.Broadcast");

                        bcMsg = bcMsg.replaceAll("%target%", unmuteUser.getColoredName())
                                .replaceAll("%reason%", reason)
                                .replaceAll("%executor%", executor);

                        hoverMsg = instance.getIMessages().get("Unmute.Hover")
                                .replaceAll("%target%", unmuteUser.getColoredName())
                                .replaceAll("%reason%", reason)
                                .replaceAll("%executor%", executor);

                        TextComponent unmuteMessage = new TextComponent();
                        unmuteMessage.setText(bcMsg);
                        unmuteMessage.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(hoverMsg).create()));

                        if (silent) {
                            CC.sendToStaff(unmuteMessage);
                        } else {
                            CC.sendToAll(unmuteMessage);
                        }
                        break;
                    // Unblacklist announcement, built the same way as the unban with the
                    // Unblacklist keys.
                    case UNBLACKLIST:
                        UUID unblacklistUUID = UUID.fromString(json.get("targetUUID").getAsString());
                        User unblacklistUser = User.getByUUID(unblacklistUUID);
                        unblacklistUser.load();

                        silent = json.get("silent").getAsBoolean();
                        reason = json.get("reason").getAsString();

                        if (PlayerManager.isUUID(json.get("executor").getAsString())) {
                            User executorUser = User.getByUUID(UUID.fromString(json.get("executor").getAsString()));
                            executor = executorUser.getColoredName();
                        } else executor = json.get("executor").getAsString();

                        if (silent) {
                            bcMsg = instance.getIMessages().get("Unblacklist.Silent");
                        } else bcMsg = instance.getIMessages().get("Unblacklist.Broadcast");

                        bcMsg = bcMsg.replaceAll("%target%", unblacklistUser.getColoredName())
                                .replaceAll("%reason%", reason)
                                .replaceAll("%executor%", executor);

                        hoverMsg = instance.getIMessages().get("Unblacklist.Hover")
                                .replaceAll("%target%", unblacklistUser.getColoredName())
                                .replaceAll("%reason%", reason)
                                .replaceAll("%executor%", executor);

                        TextComponent unblacklistMessage = new TextComponent();
                        unblacklistMessage.setText(bcMsg);
                        unblacklistMessage.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(hoverMsg).create()));

                        if (silent) {
                            CC.sendToStaff(unblacklistMessage);
                        } else {
                            CC.sendToAll(unblacklistMessage);
                        }
                        break;
                }
            }
        };
    }

    /**
     * Returns the listener that the subscriber thread is using. Unsubscribing it ends that thread.
     */
    public JedisPubSub getJedisPubSub() {
        return jedisPubSub;
    }

    /**
     * Returns the subscribing connection. The subscriber thread closes it once the subscription
     * ends.
     */
    public Jedis getJedis() {
        return jedis;
    }
}
