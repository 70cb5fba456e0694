/*
 * A player-only command that starts an account sync by issuing a six-character code, which is
 * recorded with the sync manager and shown to the player. It refuses when a request is already
 * open, repeating the existing code, or when the player is already synced.
 */
package cc.solvomex.iutils.commands;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.CommandWrapper;

import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@CommandInfo(names = "sync", playerOnly = true)
public class SyncCommand extends CommandWrapper {

    private IUtils instance;

    public SyncCommand(IUtils instance) {
        super(instance);
        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        String usage = CC.createUsage(label);
        // The cast assumes the sender is a player, as the annotation's playerOnly flag declares.
        Player player = (Player) sender;
        if (args.length != 0) {
            sender.sendMessage(usage);
            return;
        }
        // The open-request check comes first, so a player with a pending request is shown their
        // current code rather than a new one.
        if (instance.getSyncManager().isRequest(player.getUniqueId())) {
            player.sendMessage(instance.getIMessages().get("Sync.Already-Requested").replaceAll("%code%", instance.getSyncManager().getCode(player.getUniqueId())));
            return;
        }
        if (instance.getSyncManager().isSynced(player.getUniqueId())) {
            player.sendMessage(instance.getIMessages().get("Sync.Already-Synced"));
            return;
        }
        String code = getUnusedCode();
        instance.getSyncManager().requestSync(player.getUniqueId(), code);
        player.sendMessage(instance.getIMessages().get("Sync.Requested").replaceAll("%code%", code));
    }

    private String getUnusedCode() {
        // The first six characters of a random UUID string are hex digits, for example "3f9a1c",
        // giving 16^6 (about 16.7 million) possible codes.
        String code = UUID.randomUUID().toString().substring(0, 6);
        // A code already in use is discarded and a fresh one is drawn by calling this method
        // again, until an unused code comes up.
        if (instance.getSyncManager().isCodeInUse(code)) {
            return getUnusedCode();
        }
        return code;
    }
}
