/*
 * Opens an inventory menu listing the members of an existing rank. The argument is marked
 * playerOnly in its annotation, because the result is a menu shown to the sender. It validates the
 * argument count and the rank before building a RankMembersMenu for that rank.
 */
package cc.solvomex.iutils.commands.rank.arguments;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.menu.RankMembersMenu;
import cc.solvomex.iutils.user.rank.Rank;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.argument.CommandArgument;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@CommandInfo(names = "members", permission = "iutils.command.rank.members", description = "List a ranks members", usage = "members <rank>", playerOnly = true)
public class RankMembersArgument extends CommandArgument{

    /**
     * Plugin instance, used only for the Not-Exists message.
     */
    private IUtils instance;

    public RankMembersArgument(IUtils instance) {
        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        // Two entries are required: the subcommand word and the rank name.
        if(args.length != 2) {
            sender.sendMessage(CC.createUsage(label, "members <rank>"));
            return;
        }

        String rankName = args[1];
        if(!Rank.doesRankExist(rankName)) {
            sender.sendMessage(instance.getIMessages().get("Rank.Not-Exists"));
            return;
        }

        Rank rank = Rank.getByName(rankName);
        RankMembersMenu menu = new RankMembersMenu(rank);
        // The cast to Player relies on the sender being a player, which the playerOnly flag on
        // this argument declares.
        menu.openMenu((Player) sender);
    }

}
