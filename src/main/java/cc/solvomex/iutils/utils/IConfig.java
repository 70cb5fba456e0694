/*
 * Manages config.yml in the plugin data folder and copies its values into public static fields
 * that the rest of the plugin reads directly. The expected order is construct, then setDefaults to
 * register defaults and write missing keys to disk, then loadDefaults to fill the statics. Colours
 * are translated, durations parsed and the time zone resolved at load time, so readers get
 * ready-to-use values. The statics keep whatever the last loadDefaults call read.
 */
package cc.solvomex.iutils.utils;

import cc.solvomex.iutils.IUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class IConfig {

    private IUtils instance;

    private File configFile;
    private FileConfiguration config;

    /*
     * Variables
     */
    public static String LICENSE_KEY;

    public static String MONGO_HOST;
    public static Integer MONGO_PORT;
    public static Boolean MONGO_AUTH;
    public static String MONGO_USERNAME;
    public static String MONGO_PASSWORD;
    public static String MONGO_DATABASE;

    public static String REDIS_HOST;
    public static Integer REDIS_PORT;
    public static Boolean REDIS_AUTH;
    public static String REDIS_PASSWORD;

    public static String SERVER_NAME;
    public static TimeZone TIMEZONE;

    public static String MAIN_COLOR;
    public static String ACCENT_COLOR;
    public static String SECOND_COLOR;
    public static String ARROW;

    public static Boolean BAN_JOIN;
    public static Boolean BLACKLIST_JOIN;

    public static List<String> DISABLED_COMMANDS;

    public static Boolean SILENT_BANS;
    public static Boolean SILENT_MUTES;
    public static Boolean SILENT_BLACKLISTS;
    public static Boolean SILENT_WARNS;
    public static Boolean SILENT_STRIKES;
    public static Boolean SILENT_KICKS;

    public static Long STAFF_WEIGHT;
    public static Long ADMIN_WEIGHT;
    public static Long OWNER_WEIGHT;

    public static Long PIN_LENGTH;

    public static Boolean STAFF_JOIN;

    public static Long MAX_TEMPBAN_DURATION;
    public static Long MAX_TEMPMUTE_DURATION;

    public IConfig(IUtils instance) {
        this.instance = instance;

        configFile = new File(instance.getDataFolder(), "config.yml");
        // If the file does not exist yet, this gives an empty configuration that setDefaults then
        // fills.
        config = YamlConfiguration.loadConfiguration(configFile);
    }

    public void setDefaults() {
        // With copyDefaults on, save writes the default for every key missing from the file, while
        // values already present are kept.
        config.options().copyDefaults(true);

        config.addDefault("License", "License-Key");

        config.addDefault("MongoDB.Host", "localhost");
        config.addDefault("MongoDB.Port", 27017);
        config.addDefault("MongoDB.Auth.Enabled", false);
        config.addDefault("MongoDB.Auth.Username", "Username");
        config.addDefault("MongoDB.Auth.Password", "Password");
        config.addDefault("MongoDB.Auth.Database", "Database");

        config.addDefault("Redis.Host", "localhost");
        config.addDefault("Redis.Port", 6379);
        config.addDefault("Redis.Auth.Enabled", false);
        config.addDefault("Redis.Auth.Password", "Password");

        config.addDefault("Server-Name", "Server");
        // The string is later passed to TimeZone.getTimeZone, which falls back to GMT for an ID it
        // does not recognise.
        config.addDefault("TimeZone", "EST");

        config.addDefault("Color.Main", "&e");
        config.addDefault("Color.Accent", "&6");
        config.addDefault("Color.Second", "&f");
        config.addDefault("Color.Arrow", "&6»");

        config.addDefault("Join-While.Banned", false);
        config.addDefault("Join-While.Blacklisted", false);

        config.addDefault("Always-Silent.Bans", false);
        config.addDefault("Always-Silent.Mutes", false);
        config.addDefault("Always-Silent.Blacklists", false);
        config.addDefault("Always-Silent.Warns", false);
        // Strikes are the one category that is silent by default.
        config.addDefault("Always-Silent.Strikes", true);
        config.addDefault("Always-Silent.Kicks", false);

        config.addDefault("StaffMode.Join", false);

        config.addDefault("Weight.Staff", 50L);
        config.addDefault("Weight.Admin", 80L);
        config.addDefault("Weight.Owner", 95L);

        config.addDefault("Pin-Length", 4L);
        // Kept as strings and converted to numbers by TimeUtils.parseTime in loadDefaults.
        config.addDefault("Max-Duration.Tempban", "30d");
        config.addDefault("Max-Duration.Tempmute", "30d");

        // Entries include the leading slash.
        List<String> disabledCommands = new ArrayList<>(Arrays.asList("/message", "/msg", "/m", "/whisper", "/w", "/tell", "/reply", "/r"));
        config.addDefault("Muted-Disabled-Commands", disabledCommands);

        // Writes the file so that the defaults become visible and editable in config.yml.
        save();
    }

    public void loadDefaults() {
        // A key missing from the file reads as the default registered in setDefaults, provided
        // that method ran first on this config object.
        LICENSE_KEY = config.getString("License");

        MONGO_HOST = config.getString("MongoDB.Host");
        MONGO_PORT = config.getInt("MongoDB.Port");
        MONGO_AUTH = config.getBoolean("MongoDB.Auth.Enabled");
        MONGO_USERNAME = config.getString("MongoDB.Auth.Username");
        MONGO_PASSWORD = config.getString("MongoDB.Auth.Password");
        MONGO_DATABASE = config.getString("MongoDB.Auth.Database");

        REDIS_HOST = config.getString("Redis.Host");
        REDIS_PORT = config.getInt("Redis.Port");
        REDIS_AUTH = config.getBoolean("Redis.Auth.Enabled");
        REDIS_PASSWORD = config.getString("Redis.Auth.Password");

        BAN_JOIN = config.getBoolean("Join-While.Banned");
        BLACKLIST_JOIN = config.getBoolean("Join-While.Blacklisted");

        DISABLED_COMMANDS = config.getStringList("Muted-Disabled-Commands");

        SERVER_NAME = config.getString("Server-Name");
        // Resolves the configured ID, so the default "EST" becomes a TimeZone object here.
        TIMEZONE = TimeZone.getTimeZone(config.getString("TimeZone"));
        // Translated once here, so code that uses the colour fields gets the converted form
        // directly.
        MAIN_COLOR = CC.translate(config.getString("Color.Main"));
        ACCENT_COLOR = CC.translate(config.getString("Color.Accent"));
        SECOND_COLOR = CC.translate(config.getString("Color.Second"));
        ARROW = CC.translate(config.getString("Color.Arrow"));

        SILENT_BANS = config.getBoolean("Always-Silent.Bans");
        SILENT_MUTES = config.getBoolean("Always-Silent.Mutes");
        SILENT_BLACKLISTS = config.getBoolean("Always-Silent.Blacklists");
        SILENT_WARNS = config.getBoolean("Always-Silent.Warns");
        SILENT_STRIKES = config.getBoolean("Always-Silent.Strikes");
        SILENT_KICKS = config.getBoolean("Always-Silent.Kicks");

        STAFF_JOIN = config.getBoolean("StaffMode.Join");

        STAFF_WEIGHT = config.getLong("Weight.Staff");
        ADMIN_WEIGHT = config.getLong("Weight.Admin");
        OWNER_WEIGHT = config.getLong("Weight.Owner");

        PIN_LENGTH = config.getLong("Pin-Length");

        // Parsed from strings such as the default "30d".
        MAX_TEMPBAN_DURATION = TimeUtils.parseTime(config.getString("Max-Duration.Tempban"));
        MAX_TEMPMUTE_DURATION = TimeUtils.parseTime(config.getString("Max-Duration.Tempmute"));
    }

    public void save() {
        try {
            config.save(configFile);
        }catch (IOException e) {
            // A failed save is only printed. The in-memory config keeps its values and nothing is
            // retried.
            e.printStackTrace();
        }
    }

    /*
     * Getters
     */

    public File getConfigFile() {
        return configFile;
    }

    public FileConfiguration getConfig() {
        return config;
    }
}
