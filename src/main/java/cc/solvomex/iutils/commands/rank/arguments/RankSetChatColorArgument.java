/*
 * Sets the colour used for a rank's chat messages. After checking the argument count and the rank,
 * it stores the third argument as given and saves. It then reports the value read back from the
 * rank.
 */
package cc.solvomex.iutils.commands.rank.arguments;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.rank.Rank;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.argument.CommandArgument;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

@CommandInfo(names = {"setchatcolor", "chatcolor"}, permission = "iutils.command.rank.setchatcolor", description = "Set a ranks chat color", usage = "setchatcolor <rank> <color>")
public class RankSetChatColorArgument extends CommandArgument{

    // Plugin instance, used only for message templates.
    private IUtils instance;

    public RankSetChatColorArgument(IUtils instance) {
        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        // Exactly three entries: the subcommand word, the rank and the colour value.
        if(args.length != 3) {
            sender.sendMessage(CC.createUsage(label, "setchatcolor <rank> <color>"));
            return;
        }

        String rankName = args[1];
        if(!Rank.doesRankExist(rankName)) {
            sender.sendMessage(instance.getIMessages().get("Rank.Not-Exists"));
            return;
        }

        Rank rank = Rank.getByName(rankName);
        // The colour text is handed to the rank without any check here, so whatever format the
        // rank accepts is what ends up stored.
        rank.setChatColor(args[2]);
        rank.save();

        // %color% is filled from getChatColor after the update, so the message shows the value the
        // rank actually holds.
        sender.sendMessage(instance.getIMessages().get("Rank.ChatColor").replaceAll("%rank%", rank.getColoredName()).replaceAll("%color%", rank.getChatColor()));
    }

}
