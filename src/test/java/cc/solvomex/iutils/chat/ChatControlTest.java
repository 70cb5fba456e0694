/*
 * Tests muting, slowing and clearing the chat on the shared running plugin from Players.RUNNING.
 * Most tests join a staff member, a plain member and a member given the matching bypass
 * permission, send commands and chat, and wait for the lines each one receives. The plugin's
 * ServerManager is read directly to check the mute time left, and to reset mute and slow in
 * finally blocks so that a failed test leaves neither in place for later tests. The format test
 * builds and grants a rank, picks a tag through its menu, and registers a MONITOR listener that
 * captures the final chat format.
 */
package cc.solvomex.iutils.chat;

import cc.solvomex.iutils.RunningPlugin;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.staff.Players;
import cc.solvomex.iutils.user.rank.Rank;
import cc.solvomex.iutils.utils.manager.ServerManager;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static cc.solvomex.iutils.staff.Players.RUNNING;
import static cc.solvomex.iutils.staff.Players.allow;
import static cc.solvomex.iutils.staff.Players.count;
import static cc.solvomex.iutils.staff.Players.join;
import static cc.solvomex.iutils.staff.Players.retry;
import static cc.solvomex.iutils.staff.Players.staff;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Muting, slowing and clearing the server chat, and the chat format.
 */
class ChatControlTest {

    /**
     * This state belongs to the running plugin and is shared by every test, which is why the mute
     * and slow tests reset it in finally.
     */
    private final ServerManager chat = RUNNING.plugin.getServerManager();

    @AfterEach
    void leave() {
        // Players.leaveAll runs after each test, so players from one test are not still online in
        // the next.
        Players.leaveAll();
    }

    @Test
    void muteChatStopsAllButBypass() {
        staff("SmcStaff");
        join("SmcMember");
        allow(join("SmcTrusted"), "iutils.command.mutechat.bypass");
        try {
            // The member's command is refused for lack of permission, while the staff command
            // mutes the chat for ten minutes.
            RUNNING.run("cmd SmcMember mc", "cmd SmcStaff mutechat 10m");
            RUNNING.awaitReceived("SmcMember", "You don't have permissions to execute this command.");
            RUNNING.awaitReceived("SmcStaff", "You muted the chat for 10 Minute/s.");
            RUNNING.awaitReceived("SmcMember", "Global chat is now muted for 10 Minute/s.");
            RUNNING.awaitReceived("SmcStaff", "[S] [Test] SmcStaff muted the chat for 10 Minute/s.");
            // The value is in milliseconds: ten minutes is 600000, so more than 590000 means under
            // ten seconds have passed since the mute.
            assertTrue(chat.getRemainingMutedChat() > 590000);

            RUNNING.run("chat SmcMember muted words", "chat SmcTrusted trusted words");
            // Just under ten minutes remain, and the message shows 9, so the minutes shown are
            // rounded down.
            RUNNING.awaitReceived("SmcMember", "Global chat is currently muted for another 9 Minute/s");
            RUNNING.awaitReceived("SmcMember", "SmcTrusted: trusted words");
            // This is checked only after the trusted line, sent later, has arrived, so a broadcast
            // of the muted line would already have shown up.
            assertEquals(0, count("SmcStaff", "muted words"));

            // Sent with no time while the chat is muted, the command lifts the mute.
            RUNNING.run("cmd SmcStaff silence", "chat SmcMember free words");
            RUNNING.awaitReceived("SmcStaff", "You unmuted the chat.");
            RUNNING.awaitReceived("SmcMember", "Global chat is no longer muted.");
            RUNNING.awaitReceived("SmcStaff", "[S] [Test] SmcStaff unmuted the chat.");
            RUNNING.awaitReceived("SmcStaff", "SmcMember: free words");
        } finally {
            chat.unmuteChat();
        }
    }

    @Test
    void slowChatDelaysAllButBypass() {
        staff("SslStaff");
        join("SslMember");
        allow(join("SslTrusted"), "iutils.command.slowchat.bypass");
        try {
            // The first time, 5m, is how long the slowdown lasts. The second, 30s, is the delay
            // each non-bypass player must wait between messages.
            RUNNING.run("cmd SslStaff slowchat 5m 30s");
            RUNNING.awaitReceived("SslStaff", "You slowed the chat for 5 Minute/s. (30 Second/s delay)");
            RUNNING.awaitReceived("SslMember", "Global chat is now slowed for 5 Minute/s. (30 Second/s delay)");
            RUNNING.awaitReceived("SslStaff", "[S] [Test] SslStaff slowed the chat for 5 Minute/s. (30 Second/s delay)");

            // The member's second line falls inside the 30 second delay and is refused. The
            // trusted member's two lines both pass.
            RUNNING.run("chat SslMember first", "chat SslMember second", "chat SslTrusted one", "chat SslTrusted two");
            RUNNING.awaitReceived("SslStaff", "SslMember: first");
            RUNNING.awaitReceived("SslMember", "Global chat is currently slowed for another 4 Minute/s");
            RUNNING.awaitReceived("SslStaff", "SslTrusted: two");
            assertEquals(0, count("SslStaff", "SslMember: second"));

            // With no arguments while the chat is slowed, slowchat lifts the slowdown.
            RUNNING.run("cmd SslStaff slowchat", "chat SslMember third");
            RUNNING.awaitReceived("SslStaff", "You unslowed the chat.");
            RUNNING.awaitReceived("SslMember", "Global chat is no longer slowed.");
            RUNNING.awaitReceived("SslStaff", "[S] [Test] SslStaff unslowed the chat.");
            RUNNING.awaitReceived("SslStaff", "SslMember: third");
        } finally {
            chat.unslowChat();
        }
    }

    @Test
    void clearChatClearsAllButBypass() {
        staff("SccStaff");
        join("SccMember");
        allow(join("SccTrusted"), "iutils.command.clearchat.bypass");
        // Counts the empty lines each player has received so far, as a baseline for the clear
        // below.
        long member = blank("SccMember");
        long trusted = blank("SccTrusted");

        RUNNING.run("cmd SccMember cc", "cmd SccStaff clearchat");
        RUNNING.awaitReceived("SccMember", "You don't have permissions to execute this command.");
        RUNNING.awaitReceived("SccStaff", "You cleared the chat.");
        RUNNING.awaitReceived("SccStaff", "[S] [Test] SccStaff cleared the chat.");
        // Clearing sends the member exactly 101 empty lines, so a baseline of 3 must now read 104.
        // The bypass member's count must not change.
        assertEquals(member + 101, blank("SccMember"));
        assertEquals(trusted, blank("SccTrusted"));
    }

    @Test
    void chatShowsRankTagAndColours() {
        // The `&` colour codes given in each command are checked back as the `§` codes stored on
        // the rank.
        retry("rank create Sfmt", () -> Rank.doesRankExist("Sfmt"));
        retry("rank setprefix Sfmt &c[Admin]", () -> Rank.getByName("Sfmt").getPrefix().equals("§c[Admin]"));
        retry("rank setsuffix Sfmt &e*", () -> Rank.getByName("Sfmt").getSuffix().equals("§e*"));
        retry("rank setchatcolor Sfmt &6", () -> Rank.getByName("Sfmt").getChatColor().equals("§6"));
        CraftPlayer player = staff("SfmtPlayer");
        join("SfmtReader");
        User user = User.getByPlayer(player);
        retry("grant SfmtPlayer Sfmt perm test", () -> user.hasRank(Rank.getByName("Sfmt")));
        // Holding the rank is not enough; the test waits until it has become the user's current
        // rank, whose prefix and colours the format uses.
        RunningPlugin.await(() -> user.getRank().getName().equals("Sfmt"));
        RUNNING.run("cmd SfmtPlayer tag add Sfmtvip &a[VIP]");
        RUNNING.run("cmd SfmtPlayer tag");
        // The tag command opens a menu; the slot whose display name, with colours stripped, reads
        // Sfmtvip is clicked to pick the tag.
        Inventory menu = player.getOpenInventory().getTopInventory();
        for (int slot = 0; slot < menu.getSize(); slot++) {
            if (menu.getItem(slot) != null && "Sfmtvip".equals(ChatColor.stripColor(menu.getItem(slot).getItemMeta().getDisplayName()))) {
                RUNNING.run("click SfmtPlayer " + slot);
            }
        }
        RUNNING.awaitReceived("SfmtPlayer", "You set your tag to [VIP].");

        // The listener is registered at MONITOR priority, so it sees the format after the plugin
        // has set it.
        FormatListener listener = new FormatListener();
        Bukkit.getPluginManager().registerEvents(listener, RUNNING.plugin);
        RUNNING.run("chat SfmtPlayer hello there");
        RUNNING.awaitReceived("SfmtReader", "[Admin]SfmtPlayer [VIP]*: hello there");
        // The name, rank prefix, tag, suffix and colours are written into the format itself. Only
        // %2$s is left, which is Bukkit's slot for the message.
        assertEquals("§c[Admin]SfmtPlayer §a[VIP]§e*§7: §6%2$s", listener.format);
    }

    /**
     * Locks the received list while streaming over it, since chat lines can be added by other
     * threads during the count.
     */
    private static long blank(String name) {
        List<String> lines = RUNNING.player(name).getReceived();
        synchronized (lines) {
            return lines.stream().filter(String::isEmpty).count();
        }
    }

    /**
     * Records the format the chat of SfmtPlayer ends with.
     */
    public static class FormatListener implements Listener {
        /**
         * Volatile because it is written on the async chat thread and read by the test thread.
         */
        volatile String format;

        @EventHandler(priority = EventPriority.MONITOR)
        public void onChat(AsyncPlayerChatEvent event) {
            // Only SfmtPlayer's events are recorded, so chat from other players cannot overwrite
            // the captured format.
            if (event.getPlayer().getName().equals("SfmtPlayer")) {
                format = event.getFormat();
            }
        }
    }
}
