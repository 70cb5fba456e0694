/*
 * Handles a whitelist command whose subcommands list entries, set the whitelist type, and add or
 * remove players on two separate whitelists. The global one is a whitelisted flag on each user,
 * written with save and read back from the MongoDB players collection. The local one is a set of
 * UUIDs held by the whitelist manager. Player-targeted subcommands resolve the name to a UUID
 * through the player manager's callback and make their checks and changes inside it. Only an empty
 * argument list shows the help text; an unrecognised subcommand returns without any message.
 */
package cc.solvomex.iutils.commands.base;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.IConfig;
import cc.solvomex.iutils.utils.IMessages;
import cc.solvomex.iutils.utils.WhitelistType;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.CommandWrapper;
import cc.solvomex.iutils.utils.mongodb.IMongo;

import com.mongodb.client.model.Filters;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bson.Document;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

@CommandInfo(names = {"whitelist", "wl"}, permission = "iutils.command.whitelist")
public class WhitelistCommand extends CommandWrapper {

    // Plugin instance used to reach the whitelist manager, the player manager and the message
    // store; it is also passed to the CommandWrapper base.
    private IUtils instance;

    public WhitelistCommand(IUtils instance) {
        super(instance);
        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sendUsage(sender);
            return;
        }

        // Subcommand names match case-insensitively, and each branch checks its own exact argument
        // count before acting.
        if (args[0].equalsIgnoreCase("list")) {
            if (args.length != 1) {
                sender.sendMessage(CC.createUsage(label + " list"));
                return;
            }

            List<String> whitelistedPlayers = new ArrayList<>();
            List<String> localWhitelistedPlayers = new ArrayList<>();

            // Global names come straight from stored documents whose whitelisted field is true.
            // This means the list does not depend on which users are loaded in memory.
            for(Document document : IMongo.getPlayers().find(Filters.eq("whitelisted", true))) {
                whitelistedPlayers.add(document.getString("name"));
            }

            // Local entries are UUIDs, each turned into a display name through User.getByUUID.
            for (UUID whitelistedPlayer : instance.getWhitelistManager().getWhitelistedPlayers()) {
                localWhitelistedPlayers.add(User.getByUUID(whitelistedPlayer).getName());
            }

            sender.sendMessage(CC.SMALL_CHAT_BAR);
            sender.sendMessage(IConfig.ACCENT_COLOR + CC.BOLD + "Whitelisted Players");
            // List.toString gives "[a, b]"; stripping the brackets leaves "a, b", shown after the
            // count as " (2) a, b". An empty list prints "(0) " with nothing after it.
            sender.sendMessage(IConfig.MAIN_COLOR + "Global " + IConfig.ARROW + IConfig.SECOND_COLOR + " (" + whitelistedPlayers.size() + ") " + whitelistedPlayers.toString().replace("[", "").replace("]", ""));
            sender.sendMessage(IConfig.MAIN_COLOR + "Local " + IConfig.ARROW + IConfig.SECOND_COLOR + " (" + localWhitelistedPlayers.size() + ") " + localWhitelistedPlayers.toString().replace("[", "").replace("]", ""));
            sender.sendMessage(CC.SMALL_CHAT_BAR);
            return;
        }

        if (args[0].equalsIgnoreCase("settype")) {
            if (args.length != 2) {
                sender.sendMessage(CC.createUsage(label + " settype", "<type>"));
                return;
            }

            // A null result means the argument matched no WhitelistType. The reply then lists the
            // valid names, with the brackets stripped the same way.
            WhitelistType type = WhitelistType.getByName(args[1]);

            if (type == null) {
                sender.sendMessage(instance.getIMessages().get("Whitelist.Invalid-Type")
                        .replaceAll("%types%", WhitelistType.getWhitelistTypeNames().toString().replace("[", "").replaceAll("]", "")));
                return;
            }

            instance.getWhitelistManager().setType(type);

            // Bukkit's broadcastCommandMessage sends the text to the sender and also to the
            // server's admin broadcast recipients, not just to the sender.
            Command.broadcastCommandMessage(sender, instance.getIMessages().get("Whitelist.Type-Set")
                    .replaceAll("%type%", type.getName()));
            return;
        }

        if (args[0].equalsIgnoreCase("add")) {
            if (args.length != 2) {
                sender.sendMessage(CC.createUsage(label + " add", "<player>"));
                return;
            }

            // The lookup result arrives in this callback; a null UUID is answered with the
            // not-registered message and nothing changes.
            instance.getPlayerManager().getUUID(args[1], uuid -> {
                if (uuid == null) {
                    sender.sendMessage(IMessages.NOT_REGISTERED);
                    return;
                }

                User user = User.getByUUID(uuid);

                // The check comes first, so repeating an add reports Already-Added instead of
                // writing the flag again.
                if (user.isWhitelisted()) {
                    sender.sendMessage(instance.getIMessages().get("Whitelist.Already-Added"));
                    return;
                }

                // The flag is set before save so that the saved state includes it.
                user.setWhitelisted(true);
                user.save();

                sender.sendMessage(instance.getIMessages().get("Whitelist.Added")
                        .replaceAll("%player%", user.getColoredName()));
            });
            return;
        }

        if (args[0].equalsIgnoreCase("remove")) {
            if (args.length != 2) {
                sender.sendMessage(CC.createUsage(label + " remove", "<player>"));
                return;
            }

            instance.getPlayerManager().getUUID(args[1], uuid -> {
                if (uuid == null) {
                    sender.sendMessage(IMessages.NOT_REGISTERED);
                    return;
                }

                User user = User.getByUUID(uuid);

                // Mirror of the add check: removing a player who is not flagged reports Not-Added
                // and skips the save.
                if (!user.isWhitelisted()) {
                    sender.sendMessage(instance.getIMessages().get("Whitelist.Not-Added"));
                    return;
                }

                user.setWhitelisted(false);
                user.save();

                sender.sendMessage(instance.getIMessages().get("Whitelist.Removed")
                        .replaceAll("%player%", user.getColoredName()));
            });
            return;
        }

        if (args[0].equalsIgnoreCase("addlocal")) {
            if (args.length != 2) {
                sender.sendMessage(CC.createUsage(label + " addlocal", "<player>"));
                return;
            }

            instance.getPlayerManager().getUUID(args[1], uuid -> {
                if (uuid == null) {
                    sender.sendMessage(IMessages.NOT_REGISTERED);
                    return;
                }

                User user = User.getByUUID(uuid);

                // Local entries are keyed by the user's UUID and change only the whitelist
                // manager's state. No user.save happens here, so the global flag is unaffected.
                if (instance.getWhitelistManager().isWhitelisted(user.getUuid())) {
                    sender.sendMessage(instance.getIMessages().get("Whitelist.Already-Added"));
                    return;
                }

                instance.getWhitelistManager().setWhitelisted(user.getUuid(), true);

                sender.sendMessage(instance.getIMessages().get("Whitelist.Added")
                        .replaceAll("%player%", user.getColoredName()));
            });
            return;
        }

        if (args[0].equalsIgnoreCase("removelocal")) {
            if (args.length != 2) {
                sender.sendMessage(CC.createUsage(label + " removelocal", "<player>"));
                return;
            }

            instance.getPlayerManager().getUUID(args[1], uuid -> {
                if (uuid == null) {
                    sender.sendMessage(IMessages.NOT_REGISTERED);
                    return;
                }

                User user = User.getByUUID(uuid);

                // The same duplicate guard as addlocal, reversed: only UUIDs the manager currently
                // reports as whitelisted are removed.
                if (!instance.getWhitelistManager().isWhitelisted(user.getUuid())) {
                    sender.sendMessage(instance.getIMessages().get("Whitelist.Not-Added"));
                    return;
                }

                instance.getWhitelistManager().setWhitelisted(user.getUuid(), false);

                sender.sendMessage(instance.getIMessages().get("Whitelist.Removed")
                        .replaceAll("%player%", user.getColoredName()));
            });
            return;
        }
    }

    // The help lines are fixed text starting with /whitelist, whatever label or alias was typed.
    private void sendUsage(CommandSender sender) {
        sender.sendMessage(CC.CHAT_BAR);
        sender.sendMessage(IConfig.ACCENT_COLOR + CC.BOLD + "Whitelist Help");
        sender.sendMessage(IConfig.MAIN_COLOR + " /whitelist list " + IConfig.ARROW + IConfig.SECOND_COLOR + " List whitelisted players.");
        sender.sendMessage(IConfig.MAIN_COLOR + " /whitelist settype <type> " + IConfig.ARROW + IConfig.SECOND_COLOR + " Set the servers whitelist type.");
        sender.sendMessage(IConfig.MAIN_COLOR + " /whitelist add <player> " + IConfig.ARROW + IConfig.SECOND_COLOR + " Add a player to the whitelist.");
        sender.sendMessage(IConfig.MAIN_COLOR + " /whitelist remove <player> " + IConfig.ARROW + IConfig.SECOND_COLOR + " Remove a player from the whitelist.");
        sender.sendMessage(IConfig.MAIN_COLOR + " /whitelist addlocal <player> " + IConfig.ARROW + IConfig.SECOND_COLOR + " Add a player to the local whitelist.");
        sender.sendMessage(IConfig.MAIN_COLOR + " /whitelist removelocal <player> " + IConfig.ARROW + IConfig.SECOND_COLOR + " Remove a player from the local whitelist.");
        sender.sendMessage(CC.CHAT_BAR);
    }

}
