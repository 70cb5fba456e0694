/*
 * Clears a player's punishment records. The name is resolved to a UUID through a callback; the
 * deletions and a user-update publish then run as one task on the plugin's executor. The
 * confirmation is sent from the callback right after that task is queued, so it can reach the
 * sender before the deletions finish.
 */
package cc.solvomex.iutils.commands.staffutils;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.JsonBuilder;
import cc.solvomex.iutils.utils.Payload;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.CommandWrapper;
import cc.solvomex.iutils.utils.mongodb.IMongo;

import com.mongodb.Block;
import com.mongodb.client.model.Filters;

import org.bson.Document;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

@CommandInfo(
        names = {
                "clearhistory",
                "ch"
        },
        permission = "iutils.command.clearhistory",
        usage = "",
        async = true
)
public class ClearHistoryCommand extends CommandWrapper {

    public ClearHistoryCommand(IUtils plugin) {
        super(plugin);
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        // Built once and sent only when no name is given.
        final String usage = CC.createUsage(label, "<player>");
        if (args.length == 0) {
            sender.sendMessage(usage);
            return;
        }
        // Everything after this runs in the callback once the UUID for args[0] is known.
        IUtils.getInstance().getPlayerManager().getUUID(args[0], uuid -> {
            // The user is fetched here only for the colored name in the confirmation.
            final User user = User.getByUUID(uuid);
            // The database work is handed to the executor so the callback does not wait on it.
            IUtils.getInstance().getExecutorService().execute(() -> {
                // find selects documents whose playerUUID equals the UUID's string form; each one
                // found is then passed to deleteMany as the filter, which matches on all of that
                // document's fields. The same pattern repeats for the other six collections.
                IMongo.getActiveBans().find(Filters.eq("playerUUID", uuid.toString())).forEach((Block<? super Document>) document -> IMongo.getActiveBans().deleteMany(document));
                IMongo.getAllBans().find(Filters.eq("playerUUID", uuid.toString())).forEach((Block<? super Document>) document -> IMongo.getAllBans().deleteMany(document));
                IMongo.getActiveMutes().find(Filters.eq("playerUUID", uuid.toString())).forEach((Block<? super Document>) document -> IMongo.getActiveMutes().deleteMany(document));
                IMongo.getAllMutes().find(Filters.eq("playerUUID", uuid.toString())).forEach((Block<? super Document>) document -> IMongo.getAllMutes().deleteMany(document));
                IMongo.getActiveBlacklists().find(Filters.eq("playerUUID", uuid.toString())).forEach((Block<? super Document>) document -> IMongo.getActiveBlacklists().deleteMany(document));
                IMongo.getAllBlacklists().find(Filters.eq("playerUUID", uuid.toString())).forEach((Block<? super Document>) document -> IMongo.getAllBlacklists().deleteMany(document));
                IMongo.getStrikes().find(Filters.eq("playerUUID", uuid.toString())).forEach((Block<? super Document>) document -> IMongo.getStrikes().deleteMany(document));
                // Every server, this one too, reloads the cached user's punishments.
                IUtils.getInstance().getPublisher().write(Payload.USER_UPDATE, new JsonBuilder().add("uuid", uuid.toString()).build());
            });
            // Sent once the task is queued, not once it completes.
            sender.sendMessage(ChatColor.GREEN + "Reset the punishments of " + user.getColoredName() + ChatColor.GREEN + ".");
        });
    }
}
