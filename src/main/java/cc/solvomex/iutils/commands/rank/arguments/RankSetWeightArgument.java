/*
 * Handles the rank subcommand that changes a rank's weight. After the argument count, rank
 * existence and number format are checked, a player sender must pass a check against their own
 * rank's weight; console goes straight on. The new weight is then stored, saved and reported back.
 */
package cc.solvomex.iutils.commands.rank.arguments;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.user.rank.Rank;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.IConfig;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.argument.CommandArgument;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@CommandInfo(
        names = {"setweight", "weight"},
        permission = "iutils.command.setweight",
        description = "Set a ranks weight",
        usage = "setweight <rank> <weight>"
)
public class RankSetWeightArgument extends CommandArgument {
    private IUtils instance;

    public RankSetWeightArgument(IUtils instance) {
        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        // Exactly three elements: subcommand, rank, weight. Extra words are rejected rather than
        // ignored.
        if (args.length != 3) {
            sender.sendMessage(CC.createUsage(label, "setweight <rank> <weight>"));
            return;
        }

        String rankName = args[1];
        if (!Rank.doesRankExist(rankName)) {
            sender.sendMessage(instance.getIMessages().get("Rank.Not-Exists"));
            return;
        }

        Rank rank = Rank.getByName(rankName);

        int value;
        try {
            // Text that is not an integer or falls outside int range ends here with the usage
            // message; signed values such as "-5" parse and are accepted.
            value = Integer.valueOf(args[2]);
        } catch (NumberFormatException e) {
            sender.sendMessage(CC.createUsage(label, "setweight <rank> <weight>"));
            return;
        }

        // Console skips this check. A player whose rank weighs 50 can set 50 but not 51, and can
        // not change a rank that weighs 51. At IConfig.OWNER_WEIGHT or above there is no cap.
        if (sender instanceof Player) {
            User user = User.getByPlayer((Player) sender);
            Rank userRank = user.getRank();
            // Both limits apply together: the new value and the rank's current weight must each be
            // at most the player's own rank weight.
            if (userRank.getWeight() < IConfig.OWNER_WEIGHT) {
                if (userRank.getWeight() < value || userRank.getWeight() < rank.getWeight()) {
                    sender.sendMessage(instance.getIMessages().get("Rank.Weight.Lower-Weight"));
                    return;
                }
            }
        }

        // Reached only after every check has passed, so a refused request leaves the rank
        // unchanged and unsaved.
        rank.setWeight(value);
        rank.save();

        // The weight is only digits and a possible minus sign, so no escaping is needed for
        // replaceAll here.
        sender.sendMessage(instance.getIMessages().get("Rank.Weight.Set").replaceAll("%rank%", rank.getColoredName()).replaceAll("%weight%", String.valueOf(rank.getWeight())));
    }
}
