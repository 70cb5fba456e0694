/*
 * Handles the gamemode command for a player sender. With one argument it changes the sender's own
 * mode; with two it changes a named online player's mode, but only if the sender holds the others
 * permission. getGameMode turns the typed text into a mode, and each outcome sends one message
 * built from a template in the plugin's message store.
 */
package cc.solvomex.iutils.commands.base.gamemode;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.IMessages;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.CommandWrapper;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@CommandInfo(
    names = {"gamemode", "gm"},
    permission = "iutils.command.gamemode",
    playerOnly = true
)
public class GamemodeCommand extends CommandWrapper {
    private IUtils instance;

    public GamemodeCommand(IUtils instance) {
        super(instance);
        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        String usage = CC.createUsage(label, "<gamemode> [player]");
        // The cast relies on playerOnly in the annotation keeping non-player senders out.
        Player player = (Player) sender;
        if (args.length == 1) {
            GameMode gameMode = getGameMode(args[0]);

            if (gameMode == null) {
                sender.sendMessage(usage);
                return;
            }

            player.setGameMode(gameMode);
            // The placeholder is filled with the enum name read back from the player, so input "c"
            // shows as CREATIVE.
            player.sendMessage(instance.getIMessages().get("Gamemode.Set-Self")
                    .replaceAll("%gamemode%", player.getGameMode().name()));
        } else if (args.length == 2) {
            // Without the others permission the two-argument form falls through to the usage text
            // rather than a permission message.
            if (player.hasPermission("iutils.command.gamemode.others")) {
                Player target = Bukkit.getPlayer(args[1]);
                if (target == null) {
                    player.sendMessage(IMessages.NOT_ONLINE);
                    return;
                }
                User user = User.getByUUID(target.getUniqueId());

                // The target is looked up before the mode is parsed, so an offline name paired
                // with a bad mode reports not online.
                GameMode gameMode = getGameMode(args[0]);
                if (gameMode == null) {
                    sender.sendMessage(usage);
                    return;
                }

                target.setGameMode(gameMode);
                player.sendMessage(instance.getIMessages().get("Gamemode.Set-Others")
                        .replaceAll("%gamemode%", target.getGameMode().name())
                        .replaceAll("%player%", user.getColoredName()));
                return;
            }
            sender.sendMessage(usage);
        } else {
            sender.sendMessage(usage);
        }
    }

    // Maps exact, case-sensitive input to a mode by number, first letter or full name; "2", "a"
    // and "adventure" all give ADVENTURE, while any other text, such as "Creative", leaves null
    // for the caller to answer with the usage text.
    private GameMode getGameMode(String input) {
        GameMode gameMode = null;
        switch (input) {
            case "0":
            case "s":
            case "survival":
                gameMode = GameMode.SURVIVAL;
                break;
            case "1":
            case "c":
            case "creative":
                gameMode = GameMode.CREATIVE;
                break;
            case "2":
            case "a":
            case "adventure":
                gameMode = GameMode.ADVENTURE;
                break;
        }
        return gameMode;
    }
}
