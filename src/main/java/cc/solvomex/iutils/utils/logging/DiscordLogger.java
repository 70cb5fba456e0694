/*
 * Posts moderation and rank-grant events to Discord webhooks as embed messages. The constructor
 * stores the plugin instance and reads the three webhook URLs from config into static fields, so
 * config URLs apply only after it has run. logKick and logRank also need the stored instance for
 * name lookups. Ban, mute, blacklist, warn, strike and kick go to the punishments URL; unban,
 * unmute and unblacklist go to the unpunish URL; logRank goes to the grants URL. Each method
 * builds one embed, sends it, and prints an IOException instead of throwing it.
 */
package cc.solvomex.iutils.utils.logging;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.utils.DiscordWebhook;
import cc.solvomex.iutils.utils.TimeUtils;
import cc.solvomex.iutils.utils.manager.PlayerManager;

import java.awt.Color;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.bukkit.configuration.file.FileConfiguration;

public class DiscordLogger {

    /**
     * Static so the static log methods can reach the player manager; each new DiscordLogger
     * replaces it.
     */
    private static IUtils instance;

    /**
     * Each config lookup passes the current field value as its default, so a missing key keeps the
     * URL already set. Because the fields are static, a later instance re-reads all three.
     */
    public DiscordLogger(IUtils instance) {
        DiscordLogger.instance = instance;
        FileConfiguration config = instance.getIConfig().getConfig();
        punishmentsUrl = config.getString("Discord.Punishments-Webhook", punishmentsUrl);
        grantsUrl = config.getString("Discord.Grants-Webhook", grantsUrl);
        unpunishUrl = config.getString("Discord.Unpunish-Webhook", unpunishUrl);
    }

    // Webhook Links
    private static String punishmentsUrl = "https://discordapp.com/api/webhooks/WEBHOOK_ID/WEBHOOK_TOKEN";
    /**
     * Like punishmentsUrl, these initial values are used only until the constructor finds the
     * matching config key.
     */
    private static String grantsUrl = "https://discordapp.com/api/webhooks/WEBHOOK_ID/WEBHOOK_TOKEN";
    private static String unpunishUrl = "https://discordapp.com/api/webhooks/WEBHOOK_ID/WEBHOOK_TOKEN";

    /**
     * Sends a ban embed to the punishments webhook. executor is either a UUID string, which is
     * resolved to that user's name, or other text, which is kept as given. duration is in seconds,
     * as passed to TimeUtils.formatTime.
     */
    public static void logBan(String executor, String targetName,
                              long duration, String reason, boolean silent) {
        String iconExecutor;
        // For a UUID string, both the footer text and the avatar use the user's stored name, so
        // the embed does not show the raw UUID.
        if (PlayerManager.isUUID(executor)) {
            User user = User.getByUUID(UUID.fromString(executor));
            iconExecutor = user.getName();
            executor = user.getName();
        } else {
            // A non-UUID executor keeps its own text in the footer and Executor field; only the
            // footer avatar switches to the Console head.
            iconExecutor = "Console";
        }

        // A new webhook object is made per call, so separate log calls share no embed state.
        DiscordWebhook webhook = new DiscordWebhook(punishmentsUrl);
        webhook.setUsername("iUtils - Punishments");
        // The author line shows the action tag and the target with the target's head image, and
        // the footer shows the executor. For example, targetName Steve gives the author text [Ban]
        // Steve and a head image fetched by that name.
        webhook.addEmbed(new DiscordWebhook.EmbedObject()
                .setAuthor("[Ban] " + targetName, null, "https://minotar.net/helm/" + targetName + "/100.png")
                .setFooter(executor, "https://minotar.net/helm/" + iconExecutor + "/100.png")
                .setColor(new Color(255, 85, 85))
                .addField("Player", targetName, true)
                .addField("Executor", executor, true)
                .addField("Duration", TimeUtils.formatTime(duration, TimeUnit.SECONDS), true)
                .addField("Reason", reason, true)
                .addField("Silent", String.valueOf(silent), true)
        );

        // Only IOException is caught and printed, so a failed post does not stop the caller; other
        // runtime exceptions still propagate.
        try {
            webhook.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles executor the same way as logBan, but posts to the unpunish webhook and has no
     * duration field.
     */
    public static void logUnban(String executor, String targetName,
                                String reason, boolean silent) {
        String iconExecutor;
        if (PlayerManager.isUUID(executor)) {
            User user = User.getByUUID(UUID.fromString(executor));
            iconExecutor = user.getName();
            executor = user.getName();
        } else {
            iconExecutor = "Console";
        }

        DiscordWebhook webhook = new DiscordWebhook(unpunishUrl);
        webhook.setUsername("iUtils - Punishments");
        webhook.addEmbed(new DiscordWebhook.EmbedObject()
                .setAuthor("[Unban] " + targetName, null, "https://minotar.net/helm/" + targetName + "/100.png")
                .setFooter(executor, "https://minotar.net/helm/" + iconExecutor + "/100.png")
                .setColor(new Color(85, 255, 85))
                .addField("Player", targetName, true)
                .addField("Executor", executor, true)
                .addField("Reason", reason, true)
                .addField("Silent", String.valueOf(silent), true)
        );

        try {
            webhook.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mute counterpart of logBan: same webhook, fields and seconds-based duration, differing only
     * in tag and colour.
     */
    public static void logMute(String executor, String targetName,
                              long duration, String reason, boolean silent) {
        String iconExecutor;
        if (PlayerManager.isUUID(executor)) {
            User user = User.getByUUID(UUID.fromString(executor));
            iconExecutor = user.getName();
            executor = user.getName();
        } else {
            iconExecutor = "Console";
        }

        DiscordWebhook webhook = new DiscordWebhook(punishmentsUrl);
        webhook.setUsername("iUtils - Punishments");
        webhook.addEmbed(new DiscordWebhook.EmbedObject()
                .setAuthor("[Mute] " + targetName, null, "https://minotar.net/helm/" + targetName + "/100.png")
                .setFooter(executor, "https://minotar.net/helm/" + iconExecutor + "/100.png")
                .setColor(new Color(255, 170, 0))
                .addField("Player", targetName, true)
                .addField("Executor", executor, true)
                .addField("Duration", TimeUtils.formatTime(duration, TimeUnit.SECONDS), true)
                .addField("Reason", reason, true)
                .addField("Silent", String.valueOf(silent), true)
        );

        try {
            webhook.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unmute counterpart of logUnban, posted to the unpunish webhook with the same green colour.
     */
    public static void logUnmute(String executor, String targetName,
                                String reason, boolean silent) {
        String iconExecutor;
        if (PlayerManager.isUUID(executor)) {
            User user = User.getByUUID(UUID.fromString(executor));
            iconExecutor = user.getName();
            executor = user.getName();
        } else {
            iconExecutor = "Console";
        }

        DiscordWebhook webhook = new DiscordWebhook(unpunishUrl);
        webhook.setUsername("iUtils - Punishments");
        webhook.addEmbed(new DiscordWebhook.EmbedObject()
                .setAuthor("[Unmute] " + targetName, null, "https://minotar.net/helm/" + targetName + "/100.png")
                .setFooter(executor, "https://minotar.net/helm/" + iconExecutor + "/100.png")
                .setColor(new Color(85, 255, 85))
                .addField("Player", targetName, true)
                .addField("Executor", executor, true)
                .addField("Reason", reason, true)
                .addField("Silent", String.valueOf(silent), true)
        );

        try {
            webhook.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blacklist has no duration field, unlike ban and mute, and uses a black embed colour.
     */
    public static void logBlacklist(String executor, String targetName,
                              String reason, boolean silent) {
        String iconExecutor;
        if (PlayerManager.isUUID(executor)) {
            User user = User.getByUUID(UUID.fromString(executor));
            iconExecutor = user.getName();
            executor = user.getName();
        } else {
            iconExecutor = "Console";
        }

        DiscordWebhook webhook = new DiscordWebhook(punishmentsUrl);
        webhook.setUsername("iUtils - Punishments");
        webhook.addEmbed(new DiscordWebhook.EmbedObject()
                .setAuthor("[Blacklist] " + targetName, null, "https://minotar.net/helm/" + targetName + "/100.png")
                .setFooter(executor, "https://minotar.net/helm/" + iconExecutor + "/100.png")
                .setColor(new Color(0, 0, 0))
                .addField("Player", targetName, true)
                .addField("Executor", executor, true)
                .addField("Reason", reason, true)
                .addField("Silent", String.valueOf(silent), true)
        );

        try {
            webhook.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unblacklist posts to the unpunish webhook, like logUnban and logUnmute.
     */
    public static void logUnblacklist(String executor, String targetName,
                                 String reason, boolean silent) {
        String iconExecutor;
        if (PlayerManager.isUUID(executor)) {
            User user = User.getByUUID(UUID.fromString(executor));
            iconExecutor = user.getName();
            executor = user.getName();
        } else {
            iconExecutor = "Console";
        }

        DiscordWebhook webhook = new DiscordWebhook(unpunishUrl);
        webhook.setUsername("iUtils - Punishments");
        webhook.addEmbed(new DiscordWebhook.EmbedObject()
                .setAuthor("[Unblacklist] " + targetName, null, "https://minotar.net/helm/" + targetName + "/100.png")
                .setFooter(executor, "https://minotar.net/helm/" + iconExecutor + "/100.png")
                .setColor(new Color(85, 255, 85))
                .addField("Player", targetName, true)
                .addField("Executor", executor, true)
                .addField("Reason", reason, true)
                .addField("Silent", String.valueOf(silent), true)
        );

        try {
            webhook.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Warn and strike post to the punishments webhook with no duration field, differing only in
     * tag and colour.
     */
    public static void logWarn(String executor, String targetName,
                                   String reason, boolean silent) {
        String iconExecutor;
        if (PlayerManager.isUUID(executor)) {
            User user = User.getByUUID(UUID.fromString(executor));
            iconExecutor = user.getName();
            executor = user.getName();
        } else {
            iconExecutor = "Console";
        }

        DiscordWebhook webhook = new DiscordWebhook(punishmentsUrl);
        webhook.setUsername("iUtils - Punishments");
        webhook.addEmbed(new DiscordWebhook.EmbedObject()
                .setAuthor("[Warn] " + targetName, null, "https://minotar.net/helm/" + targetName + "/100.png")
                .setFooter(executor, "https://minotar.net/helm/" + iconExecutor + "/100.png")
                .setColor(new Color(255, 255, 85))
                .addField("Player", targetName, true)
                .addField("Executor", executor, true)
                .addField("Reason", reason, true)
                .addField("Silent", String.valueOf(silent), true)
        );

        try {
            webhook.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Strike entry; built the same way as logWarn.
     */
    public static void logStrike(String executor, String targetName,
                               String reason, boolean silent) {
        String iconExecutor;
        if (PlayerManager.isUUID(executor)) {
            User user = User.getByUUID(UUID.fromString(executor));
            iconExecutor = user.getName();
            executor = user.getName();
        } else {
            iconExecutor = "Console";
        }

        DiscordWebhook webhook = new DiscordWebhook(punishmentsUrl);
        webhook.setUsername("iUtils - Punishments");
        webhook.addEmbed(new DiscordWebhook.EmbedObject()
                .setAuthor("[Strike] " + targetName, null, "https://minotar.net/helm/" + targetName + "/100.png")
                .setFooter(executor, "https://minotar.net/helm/" + iconExecutor + "/100.png")
                .setColor(new Color(0, 170, 170))
                .addField("Player", targetName, true)
                .addField("Executor", executor, true)
                .addField("Reason", reason, true)
                .addField("Silent", String.valueOf(silent), true)
        );

        try {
            webhook.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the methods above, executor here is passed to the player manager's getUUID rather
     * than checked as a UUID string. This means the stored instance must already have been set by
     * the constructor.
     */
    public static void logKick(String executor, String targetName,
                              String reason, boolean silent) {
        // The embed is built and sent inside the callback, so the post happens whenever getUUID
        // delivers its result, not necessarily before logKick returns.
        instance.getPlayerManager().getUUID(executor, uuid -> {
            String iconExecutor;
            // A non-null UUID makes the executor text the avatar name, and a null result gives the
            // Console head. The footer and Executor field show the executor text either way.
            if (uuid != null) {
                iconExecutor = executor;
            } else {
                iconExecutor = "Console";
            }

            DiscordWebhook webhook = new DiscordWebhook(punishmentsUrl);
            webhook.setUsername("iUtils - Punishments");
            webhook.addEmbed(new DiscordWebhook.EmbedObject()
                    .setAuthor("[Kick] " + targetName, null, "https://minotar.net/helm/" + targetName + "/100.png")
                    .setFooter(executor, "https://minotar.net/helm/" + iconExecutor + "/100.png")
                    .setColor(new Color(170, 0, 170))
                    .addField("Player", targetName, true)
                    .addField("Executor", executor, true)
                    .addField("Reason", reason, true)
                    .addField("Silent", String.valueOf(silent), true)
            );

            try {
                webhook.execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Logs a rank grant to the grants webhook. executor is resolved through getUUID the same way
     * as in logKick, and duration is in seconds.
     */
    public static void logRank(String executor, String targetName,
                               String rankName, long duration) {
        instance.getPlayerManager().getUUID(executor, uuid -> {
            String iconExecutor;
            if (uuid != null) {
                iconExecutor = executor;
            } else {
                iconExecutor = "Console";
            }

            // Grants use their own webhook URL and username, separate from the punishment logs.
            DiscordWebhook webhook = new DiscordWebhook(grantsUrl);
            webhook.setUsername("iUtils - Grants");
            webhook.addEmbed(new DiscordWebhook.EmbedObject()
                    .setAuthor("[Rank] " + targetName, null, "https://minotar.net/helm/" + targetName + "/100.png")
                    .setFooter(executor, "https://minotar.net/helm/" + iconExecutor + "/100.png")
                    .setColor(new Color(85, 255, 85))
                    .addField("Player", targetName, true)
                    .addField("Executor", executor, true)
                    .addField("Rank", rankName, true)
                    .addField("Duration", TimeUtils.formatTime(duration, TimeUnit.SECONDS), true)
            );

            // As in the other methods, a failed post is printed and not rethrown, here from inside
            // the lookup callback.
            try {
                webhook.execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

}
