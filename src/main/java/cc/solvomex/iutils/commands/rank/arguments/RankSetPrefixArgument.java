/*
 * Handles the rank subcommand that replaces a rank's prefix. It checks the argument count and that
 * the rank exists, joins the remaining words into the prefix, stores it on the rank and saves it,
 * then confirms to the sender with the stored prefix.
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
        names = {"setprefix", "prefix"},
        permission = "iutils.command.rank.setprefix",
        description = "Set a ranks prefix",
        usage = "setprefix <rank> <prefix...>"
)
public class RankSetPrefixArgument extends CommandArgument {
    private IUtils instance;

    public RankSetPrefixArgument(IUtils instance) {
        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        // args[1] holds the rank name and the prefix starts at args[2], so fewer than three
        // elements leave no prefix word at all.
        if (args.length < 3) {
            sender.sendMessage(CC.createUsage(label, "setprefix <rank> <prefix...>"));
            return;
        }

        String rankName = args[1];
        if (!Rank.doesRankExist(rankName)) {
            sender.sendMessage(instance.getIMessages().get("Rank.Not-Exists"));
            return;
        }

        Rank rank = Rank.getByName(rankName);

        // Joins args[2] up to the end with single spaces, so {"setprefix", "Admin", "&c[Admin]",
        // "Staff"} gives "&c[Admin] Staff".
        String prefix = StringUtils.join(args, " ", 2, args.length);
        rank.setPrefix(prefix);
        rank.save();

        // replaceAll treats backslash and dollar in the replacement as special, so both are
        // escaped in the prefix to make it print literally.
        sender.sendMessage(instance.getIMessages().get("Rank.Prefix").replaceAll("%rank%", rank.getColoredName()).replaceAll("%prefix%", rank.getPrefix().replace("\\", "\\\\").replace("$", "\\$")));
    }
}
