/*
 * Handles the rank subcommand that replaces a rank's suffix. It checks the argument count and that
 * the rank exists, joins the remaining words into the suffix, stores it on the rank and saves it,
 * then confirms to the sender with the stored suffix.
 */
package cc.solvomex.iutils.commands.rank.arguments;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.rank.Rank;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.argument.CommandArgument;

import org.apache.commons.lang.StringUtils;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

@CommandInfo(
        names = {"setsuffix", "suffix"},
        permission = "iutils.command.rank.setsuffix",
        description = "Set a ranks suffix",
        usage = "setsuffix <rank> <suffix...>"
)
public class RankSetSuffixArgument extends CommandArgument {
    private IUtils instance;

    public RankSetSuffixArgument(IUtils instance) {
        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        // The rank name sits in args[1] and the suffix begins at args[2], so at least three
        // elements are needed for one suffix word.
        if (args.length < 3) {
            sender.sendMessage(CC.createUsage(label, "setsuffix <rank> <suffix...>"));
            return;
        }

        String rankName = args[1];
        if (!Rank.doesRankExist(rankName)) {
            sender.sendMessage(instance.getIMessages().get("Rank.Not-Exists"));
            return;
        }

        Rank rank = Rank.getByName(rankName);

        // Every word from args[2] on is kept, joined by one space each; "&7 Helper" typed as two
        // words becomes "&7 Helper".
        String suffix = StringUtils.join(args, " ", 2, args.length);
        rank.setSuffix(suffix);
        rank.save();

        // Backslashes and dollar signs in the suffix are escaped because replaceAll reads them as
        // group references or escapes in its replacement text.
        sender.sendMessage(instance.getIMessages().get("Rank.Suffix").replaceAll("%rank%", rank.getColoredName()).replaceAll("%suffix%", rank.getSuffix().replace("\\", "\\\\").replace("$", "\\$")));
    }
}
