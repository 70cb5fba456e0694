/*
 * Sets the stored PIN of a player named by the sender, who need not be a player since playerOnly
 * is not set. The name is resolved to a UUID through the player manager's callback. All further
 * checks, the update and the reply run inside that callback.
 */
package cc.solvomex.iutils.commands.login;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.IConfig;
import cc.solvomex.iutils.utils.IMessages;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.CommandWrapper;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

@CommandInfo(
    names = "setpin",
    permission = "iutils.command.setpin"
)
public class SetPinCommand extends CommandWrapper {
    private IUtils instance;

    public SetPinCommand(IUtils instance) {
        super(instance);
        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        String usage = CC.createUsage(label, "<player> <pin>");
        if (args.length != 2) {
            sender.sendMessage(usage);
            return;
        }
        String targetName = args[0];
        // A null UUID in the callback means the name has no record, so the sender gets the
        // not-registered message.
        instance.getPlayerManager().getUUID(targetName, targetUUID -> {
            if (targetUUID == null) {
                sender.sendMessage(IMessages.NOT_REGISTERED);
                return;
            }

            long pin;
            try {
                pin = Long.parseLong(args[1]);
            } catch (NumberFormatException e) {
                sender.sendMessage(usage);
                return;
            }

            // As with login, the length is checked on the typed text, so "0123" is accepted for a
            // length of 4 and stored as 123.
            if (args[1].length() != IConfig.PIN_LENGTH) {
                sender.sendMessage(instance.getIMessages().get("SetPin.Invalid-Length"));
                return;
            }
            User targetUser = User.getByUUID(targetUUID);
            targetUser.setPin(pin);
            targetUser.save();

            // The reply prints the parsed number, so leading zeros typed by the sender do not
            // appear.
            sender.sendMessage(instance.getIMessages().get("SetPin.Set")
                    .replaceAll("%player%", targetUser.getColoredName())
                    .replaceAll("%pin%", String.valueOf(pin)));
        });

    }
}
