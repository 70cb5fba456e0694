/*
 * Handles the rank subcommand that removes a global permission from an existing rank; four aliases
 * map to it. It validates the argument count and the rank, refuses a permission the rank's global
 * list does not contain, then removes the permission and saves. Local permissions are never
 * touched by this path.
 */
package cc.solvomex.iutils.commands.rank.arguments;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.rank.Rank;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.argument.CommandArgument;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

@CommandInfo(names = {"delperm", "deletepermission", "removeperm", "removepermission"}, permission = "iutils.command.rank.delperm", description = "Remove a permission from a rank", usage = "delperm <rank> <permission>")
public class RankDelPermArgument extends CommandArgument {

    // Plugin instance, used only to fetch message templates.
    private IUtils instance;

    public RankDelPermArgument(IUtils instance) {
        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        // The rank is read from index 1 and the permission from index 2, so exactly three entries
        // are needed.
        if (args.length != 3) {
            sender.sendMessage(CC.createUsage(label, "delperm <rank> <permission>"));
            return;
        }

        String rankName = args[1];
        String permission = args[2];

        if (!Rank.doesRankExist(rankName)) {
            sender.sendMessage(instance.getIMessages().get("Rank.Not-Exists"));
            return;
        }

        Rank rank = Rank.getByName(rankName);
        // Membership is tested against the global list only; a permission held just as a local one
        // gives the No-Permission message here.
        if (!rank.getPermissions().contains(permission)) {
            sender.sendMessage(instance.getIMessages().get("Rank.Permission.Remove.No-Permission"));
            return;
        }

        rank.removePermission(permission);
        rank.save();

        // The confirmation fills %permission% with the text as typed and %rank% with the coloured
        // rank name.
        sender.sendMessage(instance.getIMessages().get("Rank.Permission.Remove.Remove")
                .replaceAll("%permission%", permission)
                .replaceAll("%rank%", rank.getColoredName()));
    }
}
