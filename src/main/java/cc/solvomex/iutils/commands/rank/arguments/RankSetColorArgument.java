/*
 * Sets a rank's name colour. After checking the argument count and that the rank exists, it stores
 * the third argument, saves the rank and confirms. The confirmation uses the updated coloured name
 * and the colour value.
 */
package cc.solvomex.iutils.commands.rank.arguments;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.rank.Rank;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.argument.CommandArgument;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

@CommandInfo(names = {"setcolor", "color"}, permission = "iutils.command.rank.setcolor", description = "Set a ranks color", usage = "setcolor <rank> <color>")
public class RankSetColorArgument extends CommandArgument{

    // Plugin instance, used only for message templates.
    private IUtils instance;

    public RankSetColorArgument(IUtils instance) {
        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        // Three entries are needed: the subcommand word, the rank and the colour.
        if(args.length != 3) {
            sender.sendMessage(CC.createUsage(label, "setcolor <rank> <color>"));
            return;
        }

        String rankName = args[1];
        if(!Rank.doesRankExist(rankName)) {
            sender.sendMessage(instance.getIMessages().get("Rank.Not-Exists"));
            return;
        }

        Rank rank = Rank.getByName(rankName);
        // The raw argument is passed through unchanged; no colour validation happens in this
        // handler.
        rank.setColor(args[2]);
        rank.save();

        // getColoredName is read after setColor, so %rank% already appears in the new colour.
        sender.sendMessage(instance.getIMessages().get("Rank.Color").replaceAll("%rank%", rank.getColoredName()).replaceAll("%color%", rank.getColor()));
    }

}
