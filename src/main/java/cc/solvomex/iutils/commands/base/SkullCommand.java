/*
 * Gives the sending player one skull item whose owner is set to the name given as the single
 * argument and whose display name is that name in upper case, then confirms with the Skull.Give
 * message. Any other argument count prints the usage.
 */
package cc.solvomex.iutils.commands.base;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.SkullBuilder;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.CommandWrapper;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

@CommandInfo(
        names = {"skull", "head"},
        permission = "iutils.command.skull",
        playerOnly = true
)
public class SkullCommand extends CommandWrapper {

    private IUtils instance;

    public SkullCommand(IUtils instance) {
        super(instance);

        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        String usage = CC.createUsage(label, "<player>");

        Player player = (Player) sender;

        if (args.length != 1) {
            sender.sendMessage(usage);
            return;
        }

        // The name is not checked against online or known players; for example the argument steve
        // yields one skull owned by steve and named STEVE.
        ItemStack itemStack = new SkullBuilder((short) 3).setDisplayName(args[0].toUpperCase()).setAmount(1).setSkullOwner(args[0]).build();

        player.getInventory().addItem(itemStack);
        // %player% is replaced with the raw argument, not a coloured name; its \ and $ are escaped
        // for replaceAll.
        sender.sendMessage(instance.getIMessages().get("Skull.Give").replaceAll("%player%", args[0].replace("\\", "\\\\").replace("$", "\\$")));
    }
}
