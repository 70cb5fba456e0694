/*
 * Gives a user a rank, either through a menu or entirely from the command line. With only a player
 * name, a player sender gets a SetRankMenu driven by a GrantProcedure of type ADD at the
 * AWAITING_RANK stage. With a name, a rank, a duration and a reason, the name is resolved to a
 * UUID through a callback. Inside that callback the rank, the target's current ranks, the sender's
 * weight and the duration are checked in turn before a Grant is added and the target saved.
 */
package cc.solvomex.iutils.commands.rank;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.menu.SetRankMenu;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.user.rank.Rank;
import cc.solvomex.iutils.user.rank.grant.Grant;
import cc.solvomex.iutils.user.rank.grant.procedure.GrantProcedure;
import cc.solvomex.iutils.user.rank.grant.procedure.GrantProcedureStage;
import cc.solvomex.iutils.user.rank.grant.procedure.GrantProcedureType;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.IConfig;
import cc.solvomex.iutils.utils.IMessages;
import cc.solvomex.iutils.utils.TimeUtils;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.CommandWrapper;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@CommandInfo(names = {"grant"}, permission = "iutils.command.grant", description = "Grant a player a rank", usage = "/grant <player> [rank] [duration|perm] [reason...]")
public class GrantCommand extends CommandWrapper {

    private IUtils instance;

    public GrantCommand(IUtils instance) {
        super(instance);
        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        String USAGE = CC.createUsage(label, "<player> [rank] [duration|perm] [reason...]");

        if (args.length < 1) {
            sender.sendMessage(USAGE);
            return;
        }

        // Only a player can use the menu path; any other sender giving just a name gets no reply.
        if (args.length == 1) {
            if (sender instanceof Player) {
                Player player = (Player) sender;
                instance.getPlayerManager().getUUID(args[0], uuid -> {
                    if (uuid == null) {
                        player.sendMessage(IMessages.NOT_REGISTERED);
                        return;
                    }

                    User target = User.getByUUID(uuid);
                    GrantProcedure procedure = new GrantProcedure(player, target,
                            GrantProcedureStage.AWAITING_RANK,
                            GrantProcedureType.ADD);

                    new SetRankMenu(instance, procedure).openMenu(player);
                });
            }

            return;
        }

        // Two or three arguments are rejected with the usage line, so the command-line path always
        // needs a rank, a duration and at least one word of reason.
        if (args.length < 4) {
            sender.sendMessage(USAGE);
            return;
        }

        instance.getPlayerManager().getUUID(args[0], uuid -> {
            if (uuid == null) {
                sender.sendMessage(IMessages.NOT_REGISTERED);
                return;
            }

            User target = User.getByUUID(uuid);

            // Existence is checked before getByName, so an unknown name stops here with
            // Grant.Invalid-Rank.
            if (!Rank.doesRankExist(args[1])) {
                sender.sendMessage(instance.getIMessages().get("Grant.Invalid-Rank"));
                return;
            }

            Rank rank = Rank.getByName(args[1]);

            if (target.hasRank(rank)) {
                sender.sendMessage(instance.getIMessages().get("Grant.Has-Rank"));
                return;
            }

            if (sender instanceof Player) {
                Player player = (Player) sender;
                User user = User.getByPlayer(player);

                // Only player senders are weight-checked, and only while their weight is below
                // IConfig.OWNER_WEIGHT. Example: an Admin (70) may grant Mod (60) to a Senior-Mod
                // (65), since 70 > 60 and 70 > 65, but granting Senior-Admin (75) fails the first
                // check.
                if (user.getRank().getWeight() < IConfig.OWNER_WEIGHT) {
                    if (user.getRank().getWeight() <= rank.getWeight()) {
                        player.sendMessage(instance.getIMessages().get("Grant.Lower-Weight.Rank.Add"));
                        return;
                    } else if (user.getRank().getWeight() <= target.getRank().getWeight()) {
                        player.sendMessage(instance.getIMessages().get("Grant.Lower-Weight.Player"));
                        return;
                    }
                }
            }

            long finalDuration;
            String timeString = args[2];

            // The duration -1 marks a permanent grant; it is accepted from perm or permanent, in
            // any case.
            if (timeString.equalsIgnoreCase("perm") || timeString.equalsIgnoreCase("permanent")) {
                finalDuration = -1;
            } else {
                // TimeUtils.parseTime returns -1 for text it cannot parse, which is rejected here,
                // so -1 reaches the Grant only through perm or permanent.
                long duration = TimeUtils.parseTime(timeString);

                if (duration == -1) {
                    sender.sendMessage(USAGE);
                    return;
                }

                finalDuration = duration;
            }

            // Stored as typed; escaped only where it is used as a regex replacement below
            String reason = StringUtils.join(args, " ", 3, args.length);

            // The console's sender name is swapped for the configured Executor-Names.Console label
            // before it is stored as the grant's executor.
            String executor = sender.getName().replace("CONSOLE", instance.getIMessages().get("Executor-Names.Console"));

            // The grant starts at the current time in milliseconds and is persisted by
            // target.save().
            target.addGrant(new Grant(target.getUuid(), rank, executor, System.currentTimeMillis(), reason, finalDuration));
            target.save();

            // replaceAll gives $ and backslash a special meaning in the replacement text; escaping
            // backslashes first and then $ keeps a reason like paid $5 literal instead of being
            // read as a group reference.
            sender.sendMessage(instance.getIMessages().get("Grant.Applied")
                    .replaceAll("%target%", target.getColoredName())
                    .replaceAll("%rank%", rank.getColoredName())
                    .replaceAll("%duration%", TimeUtils.formatTime(finalDuration, TimeUnit.SECONDS))
                    .replaceAll("%reason%", reason.replace("\\", "\\\\").replace("$", "\\$")));
        });
    }
}
