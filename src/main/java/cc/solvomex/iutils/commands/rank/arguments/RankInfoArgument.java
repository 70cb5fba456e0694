/*
 * Shows a summary of one rank to the sender. The rank is resolved on the calling thread. A Bukkit
 * async task then counts the players stored with that rank name in the MongoDB players collection
 * and sends a block of lines. Those lines cover name, colours, prefix, suffix, weight, default
 * flag, member count, inherited ranks and the three permission lists.
 */
package cc.solvomex.iutils.commands.rank.arguments;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.rank.Rank;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.IConfig;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.argument.CommandArgument;
import cc.solvomex.iutils.utils.mongodb.IMongo;

import com.mongodb.client.model.Filters;

import java.util.Iterator;

import org.bson.Document;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

@CommandInfo(names = "info", permission = "iutils.command.rank.info", description = "Get information about a rank", usage = "info <rank>")
public class RankInfoArgument extends CommandArgument {

    /**
     * Plugin instance, passed to the scheduler as the task owner and used for message lookups.
     */
    private IUtils instance;

    public RankInfoArgument(IUtils instance) {
        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        // Only the subcommand word and a rank name are accepted.
        if (args.length != 2) {
            sender.sendMessage(CC.createUsage(label, "info <rank>"));
            return;
        }

        String rankName = args[1];
        if (!Rank.doesRankExist(rankName)) {
            sender.sendMessage(instance.getIMessages().get("Rank.Not-Exists"));
            return;
        }

        Rank rank = Rank.getByName(rankName);
        // The database query runs off the server's main thread, so counting a large players
        // collection does not stall game ticks; all output is sent from inside the task, after the
        // count finishes.
        Bukkit.getScheduler().runTaskAsynchronously(instance, () -> {
            int memberCount = 0;
            // Counts the player documents whose "rankName" field equals this rank's name, stepping
            // through the cursor one by one.
            Iterator<Document> players = IMongo.getPlayers().find(Filters.eq("rankName", rank.getName())).iterator();
            while (players.hasNext()) {
                players.next();
                memberCount++;
            }

            sender.sendMessage(CC.SMALL_CHAT_BAR);
            sender.sendMessage(IConfig.ACCENT_COLOR + CC.BOLD + "Rank Information");
            sender.sendMessage(IConfig.MAIN_COLOR + " Name " + IConfig.ARROW + " " + IConfig.SECOND_COLOR + rank.getName());
            // The colour and prefix rows show the sender's own name rendered with the rank's
            // colour and prefix as a live preview rather than the raw codes.
            sender.sendMessage(IConfig.MAIN_COLOR + " Color " + IConfig.ARROW + " " + rank.getColor() + sender.getName());
            sender.sendMessage(IConfig.MAIN_COLOR + " Chat Color " + IConfig.ARROW + " " + rank.getChatColor() + "Example");
            sender.sendMessage(IConfig.MAIN_COLOR + " Prefix " + IConfig.ARROW + " " + rank.getPrefix() + sender.getName());
            // RESET comes first so the sender's name appears uncoloured, followed directly by the
            // rank's suffix.
            sender.sendMessage(IConfig.MAIN_COLOR + " Suffix " + IConfig.ARROW + " " + CC.RESET + sender.getName() + rank.getSuffix());
            sender.sendMessage(IConfig.MAIN_COLOR + " Weight " + IConfig.ARROW + " " + IConfig.SECOND_COLOR + rank.getWeight());
            // The boolean is shown as a green "true" or a red "false" instead of the raw value.
            sender.sendMessage(IConfig.MAIN_COLOR + " Default " + IConfig.ARROW + " " + ((rank.isDefaultRank()) ? CC.GREEN + "true" : CC.RED + "false"));
            sender.sendMessage(IConfig.MAIN_COLOR + " Members " + IConfig.ARROW + " " + IConfig.SECOND_COLOR + memberCount);
            // The count in brackets is followed by one indented line per inherited rank, each in
            // that rank's own colours.
            sender.sendMessage(IConfig.MAIN_COLOR + " Inherits " + IConfig.ARROW + " " + IConfig.SECOND_COLOR + "(" + rank.getInherits().size() + ")");
            for (Rank inherit : rank.getInherits()) {
                sender.sendMessage(CC.WHITE + "  - " + inherit.getColoredName());
            }
            // The brackets from the collection's toString are stripped, so a list like [a.b, c.d]
            // prints as "(2) a.b, c.d" and an empty one as "(0) " with nothing after it.
            sender.sendMessage(IConfig.MAIN_COLOR + " Permissions " + IConfig.ARROW + " " + IConfig.SECOND_COLOR + "(" + rank.getPermissions().size() + ") " + rank.getPermissions().toString().replace("[", "").replace("]", ""));
            sender.sendMessage(IConfig.MAIN_COLOR + " Local Permissions " + IConfig.ARROW + " " + IConfig.SECOND_COLOR + "(" + rank.getLocalPermissions().size() + ") " + rank.getLocalPermissions().toString().replace("[", "").replace("]", ""));
            // Uses the same bracket stripping as the two lines above, here for the permissions the
            // rank gets through the ranks it inherits.
            sender.sendMessage(IConfig.MAIN_COLOR + " Inherited Permissions " + IConfig.ARROW + " " + IConfig.SECOND_COLOR + "(" + rank.getInheritPermissions().size() + ") " + rank.getInheritPermissions().toString().replace("[", "").replace("]", ""));
            sender.sendMessage(CC.SMALL_CHAT_BAR);
        });
    }

}
