package cc.solvomex.iutils;

import cc.solvomex.iutils.commands.NameHistoryCommand;
import cc.solvomex.iutils.commands.StatusAllCommand;
import cc.solvomex.iutils.commands.StatusCommand;
import cc.solvomex.iutils.commands.SyncCommand;
import cc.solvomex.iutils.commands.TagCommand;
import cc.solvomex.iutils.commands.UserCommand;
import cc.solvomex.iutils.commands.base.ClearChatCommand;
import cc.solvomex.iutils.commands.base.ClearCommand;
import cc.solvomex.iutils.commands.base.FreezeCommand;
import cc.solvomex.iutils.commands.base.ListCommand;
import cc.solvomex.iutils.commands.base.MuteChatCommand;
import cc.solvomex.iutils.commands.base.PanicCommand;
import cc.solvomex.iutils.commands.base.PingCommand;
import cc.solvomex.iutils.commands.base.SkullCommand;
import cc.solvomex.iutils.commands.base.SlowChatCommand;
import cc.solvomex.iutils.commands.base.WhitelistCommand;
import cc.solvomex.iutils.commands.base.gamemode.GamemodeCommand;
import cc.solvomex.iutils.commands.base.teleport.TeleportCommand;
import cc.solvomex.iutils.commands.base.teleport.TeleportHereCommand;
import cc.solvomex.iutils.commands.login.LoginCommand;
import cc.solvomex.iutils.commands.login.SetPinCommand;
import cc.solvomex.iutils.commands.punishments.AltsCommand;
import cc.solvomex.iutils.commands.punishments.HistoryCommand;
import cc.solvomex.iutils.commands.punishments.KickCommand;
import cc.solvomex.iutils.commands.punishments.StrikeCommand;
import cc.solvomex.iutils.commands.punishments.WarnCommand;
import cc.solvomex.iutils.commands.punishments.ban.BanCommand;
import cc.solvomex.iutils.commands.punishments.ban.TempbanCommand;
import cc.solvomex.iutils.commands.punishments.ban.UnbanCommand;
import cc.solvomex.iutils.commands.punishments.blacklist.BlacklistCommand;
import cc.solvomex.iutils.commands.punishments.blacklist.UnblacklistCommand;
import cc.solvomex.iutils.commands.punishments.mute.MuteCommand;
import cc.solvomex.iutils.commands.punishments.mute.TempmuteCommand;
import cc.solvomex.iutils.commands.punishments.mute.UnmuteCommand;
import cc.solvomex.iutils.commands.rank.AutoRankCommand;
import cc.solvomex.iutils.commands.rank.GrantCommand;
import cc.solvomex.iutils.commands.rank.GrantsCommand;
import cc.solvomex.iutils.commands.rank.RankCommand;
import cc.solvomex.iutils.commands.staffutils.AdminChatCommand;
import cc.solvomex.iutils.commands.staffutils.ClearHistoryCommand;
import cc.solvomex.iutils.commands.staffutils.HideStaffCommand;
import cc.solvomex.iutils.commands.staffutils.ReportCommand;
import cc.solvomex.iutils.commands.staffutils.ReportsCommand;
import cc.solvomex.iutils.commands.staffutils.RequestCommand;
import cc.solvomex.iutils.commands.staffutils.StaffChatCommand;
import cc.solvomex.iutils.commands.staffutils.StaffInfoCommand;
import cc.solvomex.iutils.commands.staffutils.StaffModeCommand;
import cc.solvomex.iutils.commands.staffutils.ToggleNotifyCommand;
import cc.solvomex.iutils.commands.staffutils.VanishCommand;
import cc.solvomex.iutils.listener.ChatFormatListener;
import cc.solvomex.iutils.listener.FreezeListener;
import cc.solvomex.iutils.listener.LoginListener;
import cc.solvomex.iutils.listener.MuteChatListener;
import cc.solvomex.iutils.listener.SetRankListener;
import cc.solvomex.iutils.listener.SlowChatListener;
import cc.solvomex.iutils.listener.StaffChatListener;
import cc.solvomex.iutils.listener.StaffModeListener;
import cc.solvomex.iutils.listener.UserListener;
import cc.solvomex.iutils.listener.WhitelistListener;
import cc.solvomex.iutils.listener.punishments.BanListener;
import cc.solvomex.iutils.listener.punishments.BlacklistListener;
import cc.solvomex.iutils.listener.punishments.MuteListener;
import cc.solvomex.iutils.listener.punishments.StrikeListener;
import cc.solvomex.iutils.listener.punishments.WarnListener;
import cc.solvomex.iutils.server.IServer;
import cc.solvomex.iutils.tasks.ClearCacheTask;
import cc.solvomex.iutils.tasks.DiscordUpdateTask;
import cc.solvomex.iutils.tasks.GrantCheckTask;
import cc.solvomex.iutils.tasks.PunishmentCheckTask;
import cc.solvomex.iutils.tasks.ServerUpdateTask;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.user.rank.Rank;
import cc.solvomex.iutils.user.tag.Tag;
import cc.solvomex.iutils.utils.IConfig;
import cc.solvomex.iutils.utils.IMessages;
import cc.solvomex.iutils.utils.JsonConfig;
import cc.solvomex.iutils.utils.KillSwitch;
import cc.solvomex.iutils.utils.logging.DiscordLogger;
import cc.solvomex.iutils.utils.manager.PlayerManager;
import cc.solvomex.iutils.utils.manager.ServerManager;
import cc.solvomex.iutils.utils.manager.SyncManager;
import cc.solvomex.iutils.utils.manager.WhitelistManager;
import cc.solvomex.iutils.utils.manager.ban.BanManager;
import cc.solvomex.iutils.utils.manager.blacklist.BlacklistManager;
import cc.solvomex.iutils.utils.manager.mute.MuteManager;
import cc.solvomex.iutils.utils.manager.report.ReportManager;
import cc.solvomex.iutils.utils.manager.strike.StrikeManager;
import cc.solvomex.iutils.utils.manager.warn.WarnManager;
import cc.solvomex.iutils.utils.menu.MenuListener;
import cc.solvomex.iutils.utils.mongodb.IMongo;
import cc.solvomex.iutils.utils.redis.IUtilsPool;
import cc.solvomex.iutils.utils.redis.IUtilsPublisher;
import cc.solvomex.iutils.utils.redis.IUtilsSubscriber;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class IUtils extends JavaPlugin {

    /**
     * This is null before onEnable and after onDisable.
     */
    private static IUtils instance;

    /**
     * The parser is created in the constructor, so it is available before onEnable runs.
     */
    private final JsonParser jsonParser;
    private IConfig iConfig;
    private IMessages iMessages;
    private JsonConfig permissionsConfig;
    private IMongo iMongo;
    private PlayerManager playerManager;
    private IUtilsPool pool;
    private IUtilsPublisher publisher;
    private IUtilsSubscriber subscriber;
    private ReportManager reportManager;
    private BanManager banManager;
    private MuteManager muteManager;
    private BlacklistManager blacklistManager;
    private WarnManager warnManager;
    private StrikeManager strikeManager;
    private ServerManager serverManager;
    private DiscordLogger discordLogger;
    private WhitelistManager whitelistManager;
    private SyncManager syncManager;
    private IServer iServer;
    private ExecutorService executorService;

    public IUtils() {
        jsonParser = new JsonParser();
    }

    @Override
    public void onEnable() {
        // The instance is set before the kill switch check, so getInstance() returns this plugin
        // even when the rest of startup is skipped.
        instance = this;
        // the plugin only starts up when the kill switch allows it
        if (KillSwitch.isAllowed()) {
            // Config and message files are loaded first, and the steps below read IConfig values
            // such as SERVER_NAME and the Redis host, port and password.
            loadFiles();
            iMongo = new IMongo();
            init();
            registerCommands();
            registerListener();
            // Redis is set up after commands and listeners are registered, and before the rank and
            // tag caches are first filled.
            loadRedis();
            Rank.refreshRankCache();
            Tag.refreshTagCache();
            this.iServer = new IServer(IConfig.SERVER_NAME);
            // Bukkit counts these in ticks, 20 to a second: a 40-tick first delay and period means
            // the cache is cleared every 2 seconds.
            new ClearCacheTask().runTaskTimerAsynchronously(this, 40L, 40L);
            // Punishments and server state are checked every second, starting one second after
            // enable.
            new PunishmentCheckTask().runTaskTimerAsynchronously(this, 20L, 20L);
            // The first grant check runs right away, then every 60 ticks (3 seconds).
            new GrantCheckTask().runTaskTimerAsynchronously(this, 0L, 60L);
            new ServerUpdateTask().runTaskTimerAsynchronously(this, 20L, 20L);
            // 6000 ticks is 300 seconds, so the Discord update runs right away and then every 5
            // minutes.
            new DiscordUpdateTask().runTaskTimerAsynchronously(this, 0L, 6000L);
        }
    }

    @Override
    public void onDisable() {
        // The instance is cleared first, so getInstance() returns null while the rest of shutdown
        // runs.
        instance = null;
        // init() never ran when the kill switch refused startup, so there is nothing to shut down.
        if (executorService == null) {
            return;
        }
        // shutdownNow interrupts running tasks and drops queued ones, so work handed to the
        // executor is not finished on shutdown.
        executorService.shutdownNow();

        // Staff mode is turned off for everyone still online, so no player stays in staff mode
        // once the plugin is gone.
        for (Player player : getServer().getOnlinePlayers()) {
            User user = User.getByPlayer(player);
            if (user.isStaffMode()) {
                user.getStaffMode().setEnabled(false, false);
            }
        }

        // Redis and Mongo are let go last, so no connection or subscriber thread outlives the
        // plugin: unsubscribing ends the subscriber thread, which then closes its connection.
        subscriber.getJedisPubSub().unsubscribe();
        pool.getPool().close();
        IMongo.getMongoClient().close();
    }

    /**
     * Each command gets the plugin in its constructor, and the created objects are not kept in any
     * field here.
     */
    private void registerCommands() {
        new BanCommand(this);
        new TempbanCommand(this);
        new UnbanCommand(this);

        new MuteCommand(this);
        new TempmuteCommand(this);
        new UnmuteCommand(this);

        new BlacklistCommand(this);
        new UnblacklistCommand(this);

        new WarnCommand(this);
        new StrikeCommand(this);

        new KickCommand(this);
        new HistoryCommand(this);
        new AltsCommand(this);

        new RequestCommand(this);
        new ReportCommand(this);
        new ReportsCommand(this);
        new ClearHistoryCommand(this);
        new StaffChatCommand(this);
        new AdminChatCommand(this);
        new ToggleNotifyCommand(this);
        new UserCommand(this);
        new FreezeCommand(this);
        new MuteChatCommand(this);
        new ClearChatCommand(this);
        new SlowChatCommand(this);
        new TagCommand(this);
        new PanicCommand(this);
        new StatusAllCommand(this);
        new StatusCommand(this);
        new NameHistoryCommand(this);
        new PingCommand(this);
        new GamemodeCommand(this);
        new TeleportCommand(this);
        new TeleportHereCommand(this);
        new ListCommand(this);
        new SkullCommand(this);
        new ClearCommand(this);
        new VanishCommand(this);
        new HideStaffCommand(this);
        new StaffModeCommand(this);
        new StaffInfoCommand(this);
        new WhitelistCommand(this);

        new RankCommand(this);
        new AutoRankCommand(this);
        new GrantsCommand(this);
        new GrantCommand(this);

        new SetPinCommand(this);
        new LoginCommand(this);
        new SyncCommand(this);
    }

    private void registerListener() {
        // Every listener is registered with this plugin as its owner.
        PluginManager pluginManager = Bukkit.getPluginManager();
        pluginManager.registerEvents(new MenuListener(this), this);
        pluginManager.registerEvents(new UserListener(this), this);
        pluginManager.registerEvents(new StaffChatListener(this), this);
        pluginManager.registerEvents(new BanListener(this), this);
        pluginManager.registerEvents(new BlacklistListener(this), this);
        pluginManager.registerEvents(new MuteListener(this), this);
        pluginManager.registerEvents(new WarnListener(this), this);
        pluginManager.registerEvents(new StrikeListener(this), this);
        pluginManager.registerEvents(new ChatFormatListener(), this);
        pluginManager.registerEvents(new LoginListener(this), this);
        pluginManager.registerEvents(new FreezeListener(this), this);
        pluginManager.registerEvents(new MuteChatListener(this), this);
        pluginManager.registerEvents(new SlowChatListener(this), this);
        pluginManager.registerEvents(new SetRankListener(this), this);
        pluginManager.registerEvents(new StaffModeListener(this), this);
        pluginManager.registerEvents(new WhitelistListener(this), this);
    }

    private void init() {
        // All code using getExecutorService() shares these four threads, so at most four submitted
        // tasks run at the same time.
        executorService = Executors.newFixedThreadPool(4);
        // The managers are created after IMongo and before commands and listeners, so those can
        // reach them through the getters.
        playerManager = new PlayerManager(this);
        reportManager = new ReportManager(this);
        banManager = new BanManager(this);
        muteManager = new MuteManager(this);
        blacklistManager = new BlacklistManager(this);
        warnManager = new WarnManager(this);
        strikeManager = new StrikeManager(this);
        serverManager = new ServerManager(this);
        discordLogger = new DiscordLogger(this);
        whitelistManager = new WhitelistManager(this);
        syncManager = new SyncManager(this);
    }

    private void loadRedis() {
        // The connection values come from the static fields of IConfig that loadFiles set up.
        pool = new IUtilsPool(IConfig.REDIS_HOST, IConfig.REDIS_PORT, IConfig.REDIS_PASSWORD);
        publisher = new IUtilsPublisher();
        subscriber = new IUtilsSubscriber(this);
    }

    private void loadFiles() {
        // mkdir creates only the last folder level, and its result is ignored here.
        if (!getDataFolder().exists()) {
            getDataFolder().mkdir();
        }

        iConfig = new IConfig(this);
        // Defaults are written before they are loaded, so the loaded values always include the
        // default keys.
        iConfig.setDefaults();
        iConfig.loadDefaults();

        iMessages = new IMessages(this);
        iMessages.setDefaults();
        iMessages.loadDefaults();

        permissionsConfig = JsonConfig.load(new File(getDataFolder(), "permissions.json"));
        // The "ranks" and "users" sections start as empty JSON objects when the file lacks them.
        permissionsConfig.setDefault("ranks", new JsonObject());
        permissionsConfig.setDefault("users", new JsonObject());
        try {
            // A failed save is only printed, and startup continues with the in-memory permissions
            // config.
            permissionsConfig.save();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /* Getter */
    public static IUtils getInstance() { return instance; }

    public JsonParser getJsonParser() { return jsonParser; }

    public IConfig getIConfig() { return iConfig; }

    public IMessages getIMessages() { return iMessages; }

    public JsonConfig getPermissionsConfig() { return permissionsConfig; }

    public IMongo getIMongo() { return iMongo; }

    public PlayerManager getPlayerManager() { return playerManager; }

    public IUtilsPool getPool() { return pool; }

    public IUtilsPublisher getPublisher() { return publisher; }

    public IUtilsSubscriber getSubscriber() { return subscriber; }

    public ReportManager getReportManager() { return reportManager; }

    public BanManager getBanManager() { return banManager; }

    public MuteManager getMuteManager() { return muteManager; }

    public BlacklistManager getBlacklistManager() { return blacklistManager; }

    public WarnManager getWarnManager() { return warnManager; }

    public StrikeManager getStrikeManager() { return strikeManager; }

    public ServerManager getServerManager() { return serverManager; }

    public DiscordLogger getDiscordLogger() { return discordLogger; }

    public WhitelistManager getWhitelistManager() { return whitelistManager; }

    public SyncManager getSyncManager() { return syncManager; }

    public IServer getIServer() { return iServer; }

    public ExecutorService getExecutorService() { return executorService; }
}
