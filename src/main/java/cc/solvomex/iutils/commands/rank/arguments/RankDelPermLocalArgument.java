/*
 * Handles the rank subcommand that removes a local permission from an existing rank. The order is
 * fixed: argument count, rank existence, presence in the local list, then removeLocalPermission
 * followed by save. Its message keys are the same ones the global removal uses, so the two report
 * identically.
 */
package cc.solvomex.iutils.commands.rank.arguments;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.rank.Rank;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.argument.CommandArgument;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

@CommandInfo(names = {"delpermlocal", "deletepermissionlocal", "removepermlocal", "removepermissionlocal"}, permission = "iutils.command.rank.delpermlocal", description = "Remove a local permission from a rank", usage = "delpermlocal <rank> <permission>")
public class RankDelPermLocalArgument extends CommandArgument {

    // Plugin instance, used only for message lookups.
    private IUtils instance;

    public RankDelPermLocalArgument(IUtils instance) {
        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        // Exactly three entries are required: the subcommand word, the rank name and the
        // permission.
        if (args.length != 3) {
            sender.sendMessage(CC.createUsage(label, "delpermlocal <rank> <permission>"));
            return;
        }

        String rankName = args[1];
        String permission = args[2];

        if (!Rank.doesRankExist(rankName)) {
            sender.sendMessage(instance.getIMessages().get("Rank.Not-Exists"));
            return;
        }

        Rank rank = Rank.getByName(rankName);
        // Only the local list is checked, so a permission the rank holds globally is reported as
        // missing and left untouched.
        if (!rank.getLocalPermissions().contains(permission)) {
            sender.sendMessage(instance.getIMessages().get("Rank.Permission.Remove.No-Permission"));
            return;
        }

        rank.removeLocalPermission(permission);
        rank.save();

        // Same template and placeholders as the global removal.
        sender.sendMessage(instance.getIMessages().get("Rank.Permission.Remove.Remove")
                .replaceAll("%permission%", permission)
                .replaceAll("%rank%", rank.getColoredName()));
    }

}
