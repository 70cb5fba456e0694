/*
 * Keeps chat mute and slow-mode state as absolute expiry times in epoch milliseconds under the
 * "Chat.Muted", "Chat.Slowed" and "Chat.Slowed-Delay" keys of the plugin config, saving after
 * every write. The value -1 means the mode is off. The is-checks read the stored time against the
 * clock and, when it has passed, reset it to -1 themselves, so an expired mode is cleared the next
 * time it is checked. The frozen flag lives only in memory and is not written to the config.
 */
package cc.solvomex.iutils.utils.manager;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.utils.TimeUtils;

import lombok.Getter;
import lombok.Setter;

public class ServerManager {

    private IUtils instance;

    @Getter
    @Setter
    private boolean serverFrozen;

    public ServerManager(IUtils instance) {
        this.instance = instance;
        // Each new manager starts unfrozen, because the flag is not loaded from the config.
        this.serverFrozen = false;
    }

    /**
     * Stores the end time rather than the length, so the mute survives a save and reload. For
     * example, 60 seconds at clock T stores T + 60000.
     */
    public void muteChat(long seconds) {
        long millis = seconds * 1000L + System.currentTimeMillis();
        instance.getIConfig().getConfig().set("Chat.Muted", millis);
        instance.getIConfig().save();
    }

    /**
     * The -1 check comes first, so no clock maths is done while chat is not muted.
     */
    public boolean isChatMuted() {
        long millis = instance.getIConfig().getConfig().getLong("Chat.Muted");
        if (millis == -1L) {
            return false;
        }

        long remaining = millis - System.currentTimeMillis();
        if (remaining > 0L) {
            return true;
        }

        // The mute has expired, so the key goes back to -1 and is saved, and later checks return
        // at the first test.
        instance.getIConfig().getConfig().set("Chat.Muted", -1L);
        instance.getIConfig().save();
        return false;
    }

    public void unmuteChat() {
        instance.getIConfig().getConfig().set("Chat.Muted", -1L);
        instance.getIConfig().save();
    }

    /**
     * Subtracts the current time from the stored end and formats the difference, so it is
     * meaningful only while isChatMuted is true.
     */
    public String getRemainingMutedChatTime() {
        long millis = instance.getIConfig().getConfig().getLong("Chat.Muted");
        long remaining = millis - System.currentTimeMillis();

        return TimeUtils.formatTime(remaining);
    }

    public long getRemainingMutedChat() {
        long millis = instance.getIConfig().getConfig().getLong("Chat.Muted");
        return millis - System.currentTimeMillis();
    }

    /**
     * Both arguments are in seconds and are stored in milliseconds. For example, slowchat(120, 5)
     * at clock T stores T + 120000 as the end and 5000 as the delay.
     */
    public void slowchat(long seconds, long delay) {
        long millis = seconds * 1000L + System.currentTimeMillis();
        long delayMillis = delay * 1000L;

        instance.getIConfig().getConfig().set("Chat.Slowed", millis);
        instance.getIConfig().getConfig().set("Chat.Slowed-Delay", delayMillis);
        instance.getIConfig().save();
    }

    public boolean isChatSlowed() {
        long millis = instance.getIConfig().getConfig().getLong("Chat.Slowed");
        if (millis == -1L) {
            return false;
        }

        long remaining = millis - System.currentTimeMillis();
        if (remaining > 0L) {
            return true;
        }

        instance.getIConfig().getConfig().set("Chat.Slowed", -1L);
        instance.getIConfig().save();
        return false;
    }

    /**
     * Only the end time is reset, so the stored delay stays until the next slowchat call
     * overwrites it.
     */
    public void unslowChat() {
        instance.getIConfig().getConfig().set("Chat.Slowed", -1L);
        instance.getIConfig().save();
    }

    public String getRemainingSlowChatTime() {
        long millis = instance.getIConfig().getConfig().getLong("Chat.Slowed");
        long remaining = millis - System.currentTimeMillis();

        return TimeUtils.formatTime(remaining);
    }

    public long getRemainingSlowChat() {
        long millis = instance.getIConfig().getConfig().getLong("Chat.Slowed");
        return millis - System.currentTimeMillis();
    }

    /**
     * The value is returned in milliseconds, as slowchat stored it.
     */
    public long getSlowChatDelay() {
        return instance.getIConfig().getConfig().getLong("Chat.Slowed-Delay");
    }

}
