/*
 * Handles the rank subcommand that deletes an existing rank by name. It checks the argument count
 * and whether the rank exists, using its own Delete.Not-Exists key rather than the shared one. It
 * then confirms to the sender and deletes the rank.
 */
package cc.solvomex.iutils.commands.rank.arguments;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.rank.Rank;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.argument.CommandArgument;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

@CommandInfo(names = "delete", permission = "iutils.command.rank.delete", description = "Delete a rank", usage = "delete <rank>")
public class RankDeleteArgument extends CommandArgument{

    /**
     * Plugin instance, used only to fetch message templates.
     */
    private IUtils instance;

    public RankDeleteArgument(IUtils instance) {
        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        // Two entries are required: the subcommand word and the rank name.
        if(args.length != 2) {
            sender.sendMessage(CC.createUsage(label, "delete <rank>"));
            return;
        }

        String rankName = args[1];
        if(!Rank.doesRankExist(rankName)) {
            sender.sendMessage(instance.getIMessages().get("Rank.Delete.Not-Exists"));
            return;
        }

        Rank rank = Rank.getByName(rankName);
        // The confirmation is built before delete() runs, so the coloured name is read while the
        // rank is still intact.
        sender.sendMessage(instance.getIMessages().get("Rank.Delete.Delete").replaceAll("%rank%", rank.getColoredName()));
        rank.delete();
    }

}
