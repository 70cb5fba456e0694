/*
 * Completes the PIN login for a player still listed in LoginListener's shared loginPlayers set.
 * The PIN text is parsed, checked against the configured length and compared with the user's
 * stored PIN. A match removes the player from the set, records their current IP address on the
 * user and saves the user.
 */
package cc.solvomex.iutils.commands.login;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.listener.LoginListener;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.IConfig;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.CommandWrapper;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@CommandInfo(
    names = "login",
    permission = "iutils.command.login",
    playerOnly = true
)
public class LoginCommand extends CommandWrapper {
    private IUtils instance;

    public LoginCommand(IUtils instance) {
        super(instance);
        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        String usage = CC.createUsage(label, "<pin>");
        Player player = (Player) sender;
        User user = User.getByPlayer(player);

        long input;
        if (args.length != 1) {
            player.sendMessage(usage);
            return;
        }
        try {
            // Parsing happens before the login-state check, so non-numeric text gets the usage
            // text even from a player already logged in.
            input = Long.parseLong(args[0]);
        } catch (Exception e) {
            e.printStackTrace();
            player.sendMessage(usage);
            return;
        }

        if (!LoginListener.loginPlayers.contains(player.getUniqueId())) {
            player.sendMessage(instance.getIMessages().get("Login.Already-Logged-in"));
            return;
        }

        // The length is counted on the raw text, not on the number: with a length of 4, "0012"
        // passes and is compared as 12.
        if (args[0].length() != IConfig.PIN_LENGTH) {
            player.sendMessage(instance.getIMessages().get("Login.Invalid-Length"));
            return;
        }

        if (user.getPin() == null) {
            player.sendMessage(instance.getIMessages().get("Login.Not-Set"));
            return;
        }

        // The stored PIN is a boxed value, null-checked above, so here it is unboxed and compared
        // numerically with the parsed input.
        if (user.getPin() != input) {
            player.sendMessage(instance.getIMessages().get("Login.Invalid"));
            return;
        }

        LoginListener.loginPlayers.remove(player.getUniqueId());
        player.sendMessage(instance.getIMessages().get("Login.Login"));

        // The host address is both set as the current one and added to the user's address
        // collection before a single save.
        user.setAddress(player.getAddress().getAddress().getHostAddress());
        user.addAddress(player.getAddress().getAddress().getHostAddress());
        user.save();
    }
}
