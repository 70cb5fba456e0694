/*
 * Toggles an inheritance link between two existing ranks. Both names must resolve. If the first
 * rank already inherits the second, the link is removed; otherwise it is added. Either way the
 * first rank is saved and the matching message is sent. The same command therefore both adds and
 * removes a link, depending on the current state.
 */
package cc.solvomex.iutils.commands.rank.arguments;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.rank.Rank;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.argument.CommandArgument;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

@CommandInfo(names = "inherit", permission = "iutils.command.rank.inherit", description = "Un-/Inherit two ranks", usage = "inherit <rank> <child>")
public class RankInheritArgument extends CommandArgument{

    /**
     * Plugin instance, used only for message templates.
     */
    private IUtils instance;

    public RankInheritArgument(IUtils instance) {
        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        // Exactly three entries: the subcommand word, the parent rank and the child rank.
        if(args.length != 3) {
            sender.sendMessage(CC.createUsage(label, "inherit <rank> <child>"));
            return;
        }

        String rankName = args[1];
        String childName = args[2];

        // A single Not-Exists message covers both names, so it does not say which of the two was
        // missing.
        if(!Rank.doesRankExist(rankName) || !Rank.doesRankExist(childName)) {
            sender.sendMessage(instance.getIMessages().get("Rank.Not-Exists"));
            return;
        }

        Rank rank = Rank.getByName(rankName);
        Rank child = Rank.getByName(childName);

        // Only the parent's inherit list is changed and saved; the child rank itself is never
        // modified on either branch.
        if(rank.getInherits().contains(child)) {
            rank.removeInherit(child);
            rank.save();
            sender.sendMessage(instance.getIMessages().get("Rank.Inherit.Remove").replaceAll("%rank%", rank.getColoredName()).replaceAll("%child%", child.getColoredName()));
            return;
        }

        rank.addInherit(child);
        rank.save();
        // Reached only when no link existed; %rank% and %child% both receive coloured names.
        sender.sendMessage(instance.getIMessages().get("Rank.Inherit.Add").replaceAll("%rank%", rank.getColoredName()).replaceAll("%child%", child.getColoredName()));
    }

}
