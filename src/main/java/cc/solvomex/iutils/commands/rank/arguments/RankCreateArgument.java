/*
 * Handles the rank subcommand that creates a new rank from a single name. It rejects the name when
 * a rank by that name already exists. Otherwise it takes the object that getByName returns, saves
 * it, and confirms using the rank's coloured name.
 */
package cc.solvomex.iutils.commands.rank.arguments;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.rank.Rank;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.argument.CommandArgument;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

@CommandInfo(names = "create", permission = "iutils.command.rank.create", description = "Create a rank", usage = "create <rank>")
public class RankCreateArgument extends CommandArgument {

    /**
     * Plugin instance, used only for message lookups.
     */
    private IUtils instance;

    public RankCreateArgument(IUtils instance) {
        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        // Only the subcommand word and the rank name are accepted; extra words such as a name
        // containing spaces fall to the usage line.
        if (args.length != 2) {
            String usage = CC.createUsage(label, "create <rank>");
            sender.sendMessage(usage);
            return;
        }

        String rankName = args[1];
        if (Rank.doesRankExist(rankName)) {
            sender.sendMessage(instance.getIMessages().get("Rank.Create.Exists"));
            return;
        }

        // getByName is reached only after doesRankExist returned false for this name, and its
        // result is saved straight away.
        Rank rank = Rank.getByName(rankName);
        rank.save();

        sender.sendMessage(instance.getIMessages().get("Rank.Create.Create")
                .replaceAll("%rank%", rank.getColoredName()));
    }

}
