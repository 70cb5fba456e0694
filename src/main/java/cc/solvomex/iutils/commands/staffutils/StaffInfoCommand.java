package cc.solvomex.iutils.commands.staffutils;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.IMessages;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.CommandWrapper;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

@CommandInfo(
        names = "staffinfo", permission = "iutils.command.staffinfo", async = true
)
public class StaffInfoCommand extends CommandWrapper {

    public StaffInfoCommand(Plugin plugin) {
        super(plugin);
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        final String usage = CC.createUsage(label, "<player>");
        // Only args[0] is read. Any further arguments are ignored.
        if (args.length == 0) {
            sender.sendMessage(usage);
            return;
        }
        // The name is resolved to a UUID through a callback, and the user is looked up only once
        // it arrives. A null UUID means the name is unknown.
        IUtils.getInstance().getPlayerManager().getUUID(args[0], uuid -> {
            if (uuid == null) {
                sender.sendMessage(IMessages.NOT_REGISTERED);
                return;
            }
            final User user = User.getByUUID(uuid);
            sender.sendMessage(String.valueOf(user.getBanCount()));
        });
    }
}
