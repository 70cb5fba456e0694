/*
 * Prints every rank, one line each, in the order returned by Rank.getRanksSorted. Each line shows
 * the coloured name and weight, and the default rank is tagged as such. It needs no plugin
 * instance because it sends no configured messages.
 */
package cc.solvomex.iutils.commands.rank.arguments;

import cc.solvomex.iutils.user.rank.Rank;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.IConfig;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.argument.CommandArgument;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

@CommandInfo(names = "list", permission = "iutils.command.rank.list", description = "List all ranks", usage = "list")
public class RankListArgument extends CommandArgument {

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        // Any extra word after "list" prints the usage line instead of the listing.
        if(args.length != 1) {
            sender.sendMessage(CC.createUsage(label, "list"));
            return;
        }

        sender.sendMessage(CC.SMALL_CHAT_BAR);
        sender.sendMessage(IConfig.ACCENT_COLOR + CC.BOLD + "Ranks");

        for (Rank rank : Rank.getRanksSorted()) {
            // The default rank gets the "(Default)" suffix, and the continue keeps it from also
            // printing the plain line below.
            if(rank.isDefaultRank()) {
                sender.sendMessage(CC.WHITE + " - " + rank.getColoredName() + IConfig.SECOND_COLOR + " (Weight: " + rank.getWeight() + ") (Default)");
                continue;
            }
            sender.sendMessage(CC.WHITE + " - " + rank.getColoredName() + IConfig.SECOND_COLOR + " (Weight: " + rank.getWeight() + ")");
        }

        sender.sendMessage(CC.SMALL_CHAT_BAR);
    }

}
