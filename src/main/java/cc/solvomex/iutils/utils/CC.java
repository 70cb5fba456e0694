package cc.solvomex.iutils.utils;

import cc.solvomex.iutils.user.User;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Colours, bars and chat helpers shared by commands, menus and the Redis subscriber.
 */
public final class CC {

    public static final String GRAY = ChatColor.GRAY.toString();
    public static final String RED = ChatColor.RED.toString();
    public static final String GREEN = ChatColor.GREEN.toString();
    public static final String GOLD = ChatColor.GOLD.toString();
    public static final String YELLOW = ChatColor.YELLOW.toString();
    public static final String WHITE = ChatColor.WHITE.toString();
    public static final String BOLD = ChatColor.BOLD.toString();
    public static final String RESET = ChatColor.RESET.toString();

    /**
     * Frames help lists; the full chat width.
     */
    public static final String CHAT_BAR = GRAY + ChatColor.STRIKETHROUGH + "-".repeat(53);
    /**
     * Frames info readouts.
     */
    public static final String SMALL_CHAT_BAR = GRAY + ChatColor.STRIKETHROUGH + "-".repeat(30);
    /**
     * Separator line in item lore.
     */
    public static final String MENU_BAR = GRAY + ChatColor.STRIKETHROUGH + "-".repeat(24);

    private CC() {
    }

    /**
     * Turns '&' colour codes into section codes. A null text comes back as null.
     */
    public static String translate(String text) {
        if (text == null) {
            return null;
        }
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    /**
     * The label comes without the leading slash, for example createUsage("ban", "<player> <reason>")
     * reads "Usage: /ban <player> <reason>".
     */
    public static String createUsage(String label, String... args) {
        StringBuilder usage = new StringBuilder(RED + "Usage: /" + label);
        for (String arg : args) {
            usage.append(' ').append(arg);
        }
        return usage.toString();
    }

    /**
     * Staff are online players with iutils.staff who have not turned notifications off. The
     * console always gets a copy.
     */
    public static void sendToStaff(String message) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (isNotifiedStaff(player)) {
                player.sendMessage(message);
            }
        }
        Bukkit.getConsoleSender().sendMessage(message);
    }

    public static void sendToStaff(BaseComponent component) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (isNotifiedStaff(player)) {
                player.spigot().sendMessage(component);
            }
        }
        Bukkit.getConsoleSender().sendMessage(component.toLegacyText());
    }

    /**
     * Everyone online, plus the console.
     */
    public static void sendToAll(BaseComponent component) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.spigot().sendMessage(component);
        }
        Bukkit.getConsoleSender().sendMessage(component.toLegacyText());
    }

    /**
     * Online players with iutils.admin, plus the console. Notification settings are not checked.
     */
    public static void sendToAdmins(BaseComponent component) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.hasPermission("iutils.admin")) {
                player.spigot().sendMessage(component);
            }
        }
        Bukkit.getConsoleSender().sendMessage(component.toLegacyText());
    }

    private static boolean isNotifiedStaff(Player player) {
        return player.hasPermission("iutils.staff") && !User.getByPlayer(player).isNotificationsDisabled();
    }
}
