/*
 * Builds each chat line's format from the sender's rank and optional tag: prefix, name, tag,
 * suffix, a gray colon, then the rank's chat colour ahead of the message.
 */
package cc.solvomex.iutils.listener;

import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.user.rank.Rank;
import cc.solvomex.iutils.user.tag.Tag;
import cc.solvomex.iutils.utils.CC;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatFormatListener implements Listener {

    /**
     * LOWEST priority runs before the HIGH and HIGHEST chat listeners, which can still cancel the
     * message after the format is set.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onAsyncPlayerChat(AsyncPlayerChatEvent event) {

        User user = User.getByPlayer(event.getPlayer());
        Rank rank = user.getRank();
        Tag tag = user.getTag();

        // The name is written into the format literally. Only %2$s, the message slot, is left for
        // the event to fill. Without a tag no space is added.
        event.setFormat(rank.getPrefix() + user.getName() + (tag != null ? " " + tag.getTag() : "") + rank.getSuffix() + CC.GRAY + ": " + rank.getChatColor() + "%2$s");
    }
}
