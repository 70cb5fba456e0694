/*
 * Lets a player put themselves into the UNLOCKED freeze state and announces it: the player gets a
 * local confirmation and a PANIC payload with this server's name and the player's UUID is
 * published. Any argument prints the usage instead.
 */
package cc.solvomex.iutils.commands.base;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.FreezeType;
import cc.solvomex.iutils.utils.IConfig;
import cc.solvomex.iutils.utils.JsonBuilder;
import cc.solvomex.iutils.utils.Payload;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.CommandWrapper;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@CommandInfo(
        names = "panic",
        permission = "iutils.command.panic",
        playerOnly = true
)
public class PanicCommand extends CommandWrapper {

    private IUtils instance;

    public PanicCommand(IUtils instance) {
        super(instance);

        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        String usage = CC.createUsage(label);

        // The cast depends on playerOnly = true in the annotation keeping non-players out; the
        // user lookup runs before the argument check.
        Player player = (Player) sender;
        User user = User.getByPlayer(player);

        if (args.length != 0) {
            sender.sendMessage(usage);
            return;
        }

        // Sets UNLOCKED whether or not the player was frozen; no FreezeTask or menu is started
        // here, unlike a fresh freeze from the freeze command.
        user.setFreezeType(FreezeType.UNLOCKED);

        player.sendMessage(instance.getIMessages().get("Panic.Panic"));

        this.instance.getPublisher().write(Payload.PANIC,
                new JsonBuilder()
                        .add("server", IConfig.SERVER_NAME)
                        .add("uuid", player.getUniqueId())
                        .build()
        );
    }
}
