/*
 * Lets staff act on reports. With no arguments it opens the report menu; with "accept" or "deny"
 * and the name of a player online here, it removes that player's report and replies, teleporting
 * the staff member to the target on accept. Any other shape ends in the usage message.
 */
package cc.solvomex.iutils.commands.staffutils;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.menu.ReportMenu;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.CommandWrapper;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@CommandInfo(
        names = "reports",
        playerOnly = true,
        permission = "iutils.command.reports"
)
public class ReportsCommand extends CommandWrapper {
    private IUtils instance;

    public ReportsCommand(IUtils instance) {
        super(instance);
        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        // Built up front and used only when no branch below returns.
        String USAGE = CC.createUsage(label, "[accept | deny] <player>");
        Player player = (Player) sender;

        // The menu path needs no further arguments and returns at once.
        if (args.length == 0) {
            new ReportMenu().openMenu(player);
            return;
        }

        // Only exactly two arguments reach the accept and deny handling; one or three fall to the
        // usage line.
        if (args.length == 2) {
            String targetName = args[1];
            Player target = Bukkit.getPlayer(targetName);
            if (target == null) {
                // Player is not on this server
                player.sendMessage(instance.getIMessages().get("Report.Wrong-Server"));
                return;
            }

            // Looked up only for its colored name in the replies.
            User targetUser = User.getByPlayer(target);

            if (args[0].equalsIgnoreCase("accept")) {
                // The report is removed, by the target's real name it is stored under, before the
                // teleport. "tp" is dispatched as the staff member, so it runs with their
                // permissions.
                instance.getReportManager().removeReport(target.getName());

                Bukkit.dispatchCommand(player, "tp " + targetName);
                player.sendMessage(instance.getIMessages().get("Report.Accept").replaceAll("%target%", targetUser.getColoredName()));
                return;
            }

            // Deny removes the report by the target's real name, like accept, but does not
            // teleport.
            if (args[0].equalsIgnoreCase("deny")) {
                instance.getReportManager().removeReport(target.getName());

                player.sendMessage(instance.getIMessages().get("Report.Deny").replaceAll("%target%", targetUser.getColoredName()));
                return;
            }
        }
        // Reached for one argument, three or more, or a first word that is neither accept nor
        // deny.
        player.sendMessage(USAGE);
    }
}
