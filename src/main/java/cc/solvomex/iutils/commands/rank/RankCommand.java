/*
 * Groups the rank-management subcommands under /rank. The constructor registers sixteen argument
 * handlers with the CommandExecutor base, covering listing, info, creation and deletion, members,
 * the default rank, global and local permissions, inheritance, colours, weight, prefix and suffix.
 * RankListArgument is the only handler built without the plugin instance.
 */
package cc.solvomex.iutils.commands.rank;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.commands.rank.arguments.RankAddPermArgument;
import cc.solvomex.iutils.commands.rank.arguments.RankAddPermLocalArgument;
import cc.solvomex.iutils.commands.rank.arguments.RankCreateArgument;
import cc.solvomex.iutils.commands.rank.arguments.RankDelPermArgument;
import cc.solvomex.iutils.commands.rank.arguments.RankDelPermLocalArgument;
import cc.solvomex.iutils.commands.rank.arguments.RankDeleteArgument;
import cc.solvomex.iutils.commands.rank.arguments.RankInfoArgument;
import cc.solvomex.iutils.commands.rank.arguments.RankInheritArgument;
import cc.solvomex.iutils.commands.rank.arguments.RankListArgument;
import cc.solvomex.iutils.commands.rank.arguments.RankMembersArgument;
import cc.solvomex.iutils.commands.rank.arguments.RankSetChatColorArgument;
import cc.solvomex.iutils.commands.rank.arguments.RankSetColorArgument;
import cc.solvomex.iutils.commands.rank.arguments.RankSetDefaultArgument;
import cc.solvomex.iutils.commands.rank.arguments.RankSetPrefixArgument;
import cc.solvomex.iutils.commands.rank.arguments.RankSetSuffixArgument;
import cc.solvomex.iutils.commands.rank.arguments.RankSetWeightArgument;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.argument.CommandExecutor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

@CommandInfo(names = {"rank"}, permission = "iutils.command.rank", helpTitle = "Rank")
public class RankCommand extends CommandExecutor {

    private IUtils instance;

    // The handlers are registered in a fixed order inside the constructor, so all sixteen are in
    // place as soon as the command object exists.
    public RankCommand(IUtils instance) {
        super(instance);
        addArgument(new RankListArgument());
        addArgument(new RankInfoArgument(instance));
        addArgument(new RankCreateArgument(instance));
        addArgument(new RankDeleteArgument(instance));
        addArgument(new RankMembersArgument(instance));
        addArgument(new RankSetDefaultArgument(instance));
        addArgument(new RankAddPermArgument(instance));
        addArgument(new RankDelPermArgument(instance));
        addArgument(new RankAddPermLocalArgument(instance));
        addArgument(new RankDelPermLocalArgument(instance));
        addArgument(new RankInheritArgument(instance));
        addArgument(new RankSetColorArgument(instance));
        addArgument(new RankSetChatColorArgument(instance));
        addArgument(new RankSetWeightArgument(instance));
        addArgument(new RankSetPrefixArgument(instance));
        addArgument(new RankSetSuffixArgument(instance));
    }

    // Returns false on every call and does nothing with the sender or arguments.
    @Override
    public boolean executeOther(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }
}
