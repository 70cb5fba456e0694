/*
 * Handles the rank subcommand that grants a global permission to an existing rank. It checks the
 * argument count, confirms the rank exists, refuses a permission the rank already holds, then adds
 * the permission and saves the rank. Each failure path sends one configured message and returns
 * before anything is changed.
 */
package cc.solvomex.iutils.commands.rank.arguments;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.rank.Rank;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.argument.CommandArgument;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

@CommandInfo(names = {"addperm", "addpermission"}, permission = "iutils.command.rank.addperm", description = "Add a permission to a rank", usage = "addperm <rank> <permission>")
public class RankAddPermArgument extends CommandArgument {

    // Plugin instance, used here only to look up message templates through getIMessages.
    private IUtils instance;

    public RankAddPermArgument(IUtils instance) {
        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        // Index 0 is skipped and the rank name is read from index 1, so exactly three entries
        // means rank plus permission; any other count only prints the usage line.
        if (args.length != 3) {
            String usage = CC.createUsage(label, "addperm <rank> <permission>");
            sender.sendMessage(usage);
            return;
        }

        String rankName = args[1];
        String permission = args[2];

        if (!Rank.doesRankExist(rankName)) {
            sender.sendMessage(instance.getIMessages().get("Rank.Not-Exists"));
            return;
        }

        Rank rank = Rank.getByName(rankName);
        // Only the rank's own global permission list is consulted, so asking for a permission it
        // already has sends a notice instead of adding it a second time.
        if (rank.getPermissions().contains(permission)) {
            sender.sendMessage(instance.getIMessages().get("Rank.Permission.Add.Has-Permission"));
            return;
        }

        rank.addPermission(permission);
        rank.save();

        // The %permission% placeholder gets the permission exactly as typed, and %rank% gets the
        // rank's coloured name.
        sender.sendMessage(instance.getIMessages().get("Rank.Permission.Add.Add")
                .replaceAll("%permission%", permission)
                .replaceAll("%rank%", rank.getColoredName()));
    }

}
