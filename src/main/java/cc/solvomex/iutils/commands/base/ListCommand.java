/*
 * Prints the rank list and the online players between two chat bars, each in the order returned by
 * Rank.getRanksSorted and User.getOnlineUsersSorted and joined with white commas. Vanished users
 * appear with a yellow [V] prefix to senders holding iutils.staff and are left out for everyone
 * else.
 */
package cc.solvomex.iutils.commands.base;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.user.rank.Rank;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.CommandWrapper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.org.apache.commons.lang3.StringUtils;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

@CommandInfo(
        names = {"list", "who", "online"}
)
public class ListCommand extends CommandWrapper {

    private IUtils instance;

    public ListCommand(IUtils instance) {
        super(instance);

        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        String usage = CC.createUsage(label);

        if (args.length != 0) {
            sender.sendMessage(usage);
            return;
        }

        List<String> sortedColoredRanks = new ArrayList<>();
        List<String> sortedColoredNames = new ArrayList<>();

        for (Rank rank : Rank.getRanksSorted()) {
            sortedColoredRanks.add(rank.getColoredName());
        }

        for (User user : User.getOnlineUsersSorted()) {
            // Staff see vanished users marked; for other senders a vanished user's name never ends
            // up in the list.
            if (user.getStaffMode().isVanished()) {
                if (sender.hasPermission("iutils.staff")) {
                    sortedColoredNames.add(CC.YELLOW + "[V] " + user.getColoredName());
                } else {
                    sortedColoredNames.remove(user.getColoredName());
                }
            } else {
                sortedColoredNames.add(user.getColoredName());
            }
        }

        sender.sendMessage(CC.CHAT_BAR);
        sender.sendMessage(StringUtils.join(sortedColoredRanks, CC.WHITE + ", "));
        sender.sendMessage("");
        // The count is the size of the shown list, not the online total: with 10 online and 2
        // vanished, staff see 10/max and others see 8/max, where max comes from
        // Bukkit.getMaxPlayers().
        sender.sendMessage(CC.GRAY + "(" + CC.WHITE + sortedColoredNames.size() + CC.GRAY + "/" + CC.WHITE + Bukkit.getMaxPlayers() + CC.GRAY + "): " + StringUtils.join(sortedColoredNames, CC.WHITE + ", "));
        sender.sendMessage(CC.CHAT_BAR);
    }
}
