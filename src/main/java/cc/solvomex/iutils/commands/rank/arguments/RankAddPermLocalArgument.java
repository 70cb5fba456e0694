/*
 * Handles the rank subcommand that adds a local permission to an existing rank, kept in a list
 * separate from the global permissions. The flow is fixed: argument count, rank existence,
 * duplicate check against the local list, then addLocalPermission followed by save. It reuses the
 * same message keys as the global add, so players see identical feedback for both kinds.
 */
package cc.solvomex.iutils.commands.rank.arguments;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.rank.Rank;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.argument.CommandArgument;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

@CommandInfo(names = {"addpermlocal", "addpermissionlocal"}, permission = "iutils.command.rank.addpermlocal", description = "Add a local permission to a rank", usage = "addpermlocal <rank> <permission>")
public class RankAddPermLocalArgument extends CommandArgument {

    // Plugin instance, used only to fetch message templates.
    private IUtils instance;

    public RankAddPermLocalArgument(IUtils instance) {
        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        // Three entries are required because the rank sits at index 1 and the permission at index
        // 2; anything else prints the usage line.
        if (args.length != 3) {
            String usage = CC.createUsage(label, "addpermlocal <rank> <permission>");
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
        // The duplicate check looks only at local permissions, so a permission already held
        // globally can still be added here as a local one.
        if (rank.getLocalPermissions().contains(permission)) {
            sender.sendMessage(instance.getIMessages().get("Rank.Permission.Add.Has-Permission"));
            return;
        }

        rank.addLocalPermission(permission);
        rank.save();

        // Same template and placeholders as the global add: the raw permission text and the rank's
        // coloured name.
        sender.sendMessage(instance.getIMessages().get("Rank.Permission.Add.Add")
                .replaceAll("%permission%", permission)
                .replaceAll("%rank%", rank.getColoredName()));
    }

}
