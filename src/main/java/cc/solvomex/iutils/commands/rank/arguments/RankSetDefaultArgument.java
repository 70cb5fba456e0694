/*
 * Marks an existing rank as the default rank. After the argument count and existence checks, it
 * calls setDefaultRank, saves the rank and confirms with the rank's coloured name. Only this one
 * rank is saved here.
 */
package cc.solvomex.iutils.commands.rank.arguments;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.rank.Rank;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.argument.CommandArgument;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

@CommandInfo(names = {"setdefault", "default"}, permission = "iutils.command.rank.setdefault", description = "Set a rank as default rank", usage = "setdefault <rank>")
public class RankSetDefaultArgument extends CommandArgument{

    // Plugin instance, used only for message templates.
    private IUtils instance;

    public RankSetDefaultArgument(IUtils instance) {
        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        // Two entries are required: the subcommand word and the rank name.
        if(args.length != 2) {
            sender.sendMessage(CC.createUsage(label, "setdefault <rank>"));
            return;
        }

        String rankName = args[1];
        if(!Rank.doesRankExist(rankName)) {
            sender.sendMessage(instance.getIMessages().get("Rank.Not-Exists"));
            return;
        }

        Rank rank = Rank.getByName(rankName);
        // setDefaultRank takes no flag, so this command can only turn the default on; nothing in
        // this handler clears it.
        rank.setDefaultRank();
        rank.save();

        sender.sendMessage(instance.getIMessages().get("Rank.Default").replaceAll("%rank%", rank.getColoredName()));
    }

}
