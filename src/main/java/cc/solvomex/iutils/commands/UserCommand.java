/*
 * Implements the /user command, dispatching on the first argument (matched case-insensitively) to
 * subcommands. These show network-wide user and punishment counts, clear the user cache, toggle a
 * player's IP whitelist flag, or add and remove global or local permission nodes. Any other first
 * argument is treated as a player name, and that player's profile is printed. Each subcommand
 * checks its own permission node and then the exact argument count before acting. Player-targeted
 * branches resolve the name through the player manager's getUUID callback, and all lookup,
 * mutation, save and reply happen inside that callback rather than after the call returns.
 */
package cc.solvomex.iutils.commands;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.user.punishments.Ban;
import cc.solvomex.iutils.user.punishments.Blacklist;
import cc.solvomex.iutils.user.punishments.Mute;
import cc.solvomex.iutils.user.punishments.Strike;
import cc.solvomex.iutils.user.punishments.Warn;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.IConfig;
import cc.solvomex.iutils.utils.IMessages;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.CommandWrapper;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/**
 * The annotation's node guards the command as a whole. Every subcommand branch below additionally
 * checks its own finer node before touching its arguments.
 */
@CommandInfo(names = "user", permission = "iutils.command.user")
public class UserCommand extends CommandWrapper {

    /**
     * Kept for message lookups and the player manager. The same object is also handed to the
     * superclass.
     */
    private IUtils instance;
    public UserCommand(IUtils instance){
        super(instance);
        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments there is nothing to dispatch on, so the help listing is sent instead
        // of treating an empty name as a player.
        if(args.length == 0){
            sendUsage(sender);
            return;
        }
        // Subcommand words are tested before the player-name fallback, so a first argument spelled
        // like a subcommand always runs that subcommand.
        if(args[0].equalsIgnoreCase("info")){
            if(!sender.hasPermission("iutils.command.user.info")) {
                sender.sendMessage(IMessages.NO_PERMISSIONS);
                return;
            }

            // Only the bare subcommand is accepted. For example, "/user info x" has length 2 and
            // gets the usage line instead of statistics.
            if(args.length != 1) {
                sender.sendMessage(CC.createUsage(label, args[0]));
                return;
            }

            // Each line fills a configurable message template. These counts are plain numbers, so
            // the regex-based replaceAll substitutes them literally.
            sender.sendMessage(instance.getIMessages().get("User.Registered").replaceAll("%amount%", String.valueOf(User.getRegisteredUsers())));
            sender.sendMessage(instance.getIMessages().get("User.Cached").replaceAll("%amount%", String.valueOf(User.getUsers().size())));
            // Punishment types with an active state fill two placeholders, the all-time total and
            // the currently active count. Warns and strikes below fill a single amount.
            sender.sendMessage(instance.getIMessages().get("User.Bans").replaceAll("%total%", String.valueOf(Ban.getTotalBans())).replaceAll("%active%", String.valueOf(Ban.getActiveBans())));
            sender.sendMessage(instance.getIMessages().get("User.Mutes").replaceAll("%total%", String.valueOf(Mute.getTotalMutes())).replaceAll("%active%", String.valueOf(Mute.getActiveMutes())));
            sender.sendMessage(instance.getIMessages().get("User.Blacklists").replaceAll("%total%", String.valueOf(Blacklist.getTotalBlacklists())).replaceAll("%active%", String.valueOf(Blacklist.getActiveBlacklists())));
            sender.sendMessage(instance.getIMessages().get("User.Warns").replaceAll("%amount%", String.valueOf(Warn.getTotalWarns())));
            sender.sendMessage(instance.getIMessages().get("User.Strikes").replaceAll("%amount%", String.valueOf(Strike.getTotalStrikes())));
        }else if(args[0].equalsIgnoreCase("clearcache")){
            if(!sender.hasPermission("iutils.command.user.clearcache")) {
                sender.sendMessage(IMessages.NO_PERMISSIONS);
                return;
            }

            if(args.length != 1) {
                sender.sendMessage(CC.createUsage(label, args[0]));
                return;
            }

            // The size is read before clear is called, so the reply reports how many cached users
            // the cache held at that moment.
            sender.sendMessage(instance.getIMessages().get("User.Clear-Cache").replaceAll("%amount%", String.valueOf(User.getUsers().size())));
            User.getUsers().clear();
        }else if(args[0].equalsIgnoreCase("ipwhitelist")){
            if(!sender.hasPermission("iutils.command.user.ipwhitelist")) {
                sender.sendMessage(IMessages.NO_PERMISSIONS);
                return;
            }

            // Expects exactly the subcommand and one player name, for example "/user ipwhitelist
            // Steve".
            if(args.length != 2) {
                sender.sendMessage(CC.createUsage(label, args[0]));
                return;
            }

            // A null UUID from the lookup means the name is unknown, and the sender is told the
            // player is not registered.
            instance.getPlayerManager().getUUID(args[1], uuid -> {
                if(uuid == null){
                    sender.sendMessage(IMessages.NOT_REGISTERED);
                    return;
                }
                User user = User.getByUUID(uuid);

                // Active punishments are captured before the flag is changed. They are consulted
                // only in the branch that adds the user to the whitelist.
                Ban activeBan = user.getActiveBan();
                Mute activeMute = user.getActiveMute();
                Blacklist activeBlacklist = user.getActiveBlacklist();

                // The flag toggles. Removing only clears the flag and saves. Adding saves,
                // replies, and then lifts any active ban, mute and blacklist.
                if(user.isIpWhitelisted()) {
                    user.setIpWhitelisted(false);
                    user.save();
                    sender.sendMessage(instance.getIMessages().get("User.Ip-Whitelist.Remove").replaceAll("%player%", user.getColoredName()));
                } else {
                    user.setIpWhitelisted(true);
                    user.save();
                    sender.sendMessage(instance.getIMessages().get("User.Ip-Whitelist.Add").replaceAll("%player%", user.getColoredName()));

                    // Each lift is checked independently. A user with both an active ban and an
                    // active mute gets both removed, each with its own automatic executor name and
                    // the shared IP-whitelist reason.
                    if (activeBan != null) {
                        String executor = instance.getIMessages().get("Executor-Names.Automatic.Unban");
                        String reason = instance.getIMessages().get("Automatic-Reasons.Ip-Whitelisted");
                        user.unban(executor, reason, false, true);
                    }
                    if (activeMute != null) {
                        String executor = instance.getIMessages().get("Executor-Names.Automatic.Unmute");
                        String reason = instance.getIMessages().get("Automatic-Reasons.Ip-Whitelisted");
                        user.unmute(executor, reason, false, true);
                    }
                    if (activeBlacklist != null) {
                        String executor = instance.getIMessages().get("Executor-Names.Automatic.Unblacklist");
                        String reason = instance.getIMessages().get("Automatic-Reasons.Ip-Whitelisted");
                        user.unblacklist(executor, reason, false, true);
                    }
                }
            });
        }else if(args[0].equalsIgnoreCase("addpermission") || args[0].equalsIgnoreCase("addperm")){
            if(!sender.hasPermission("iutils.command.user.addperm")) {
                sender.sendMessage(IMessages.NO_PERMISSIONS);
                return;
            }

            // Needs the subcommand, a player name and a node, for example "/user addperm Steve
            // some.node", which gives length 3.
            if(args.length != 3) {
                sender.sendMessage(CC.createUsage(label, args[0]));
                return;
            }

            // Read into a local before the callback so the lambda captures an effectively final
            // value.
            String permission = args[2];

            instance.getPlayerManager().getUUID(args[1], uuid -> {
                if(uuid == null){
                    sender.sendMessage(IMessages.NOT_REGISTERED);
                    return;
                }
                User user = User.getByUUID(uuid);

                // A node already present is reported and nothing is saved, so the global set never
                // gains a duplicate through this path.
                if(user.getPermissions().contains(permission)){
                    sender.sendMessage(instance.getIMessages().get("User.Permission.Add.Has-Permission"));
                    return;
                }

                // The in-memory change is followed by save before the reply, so the confirmation
                // is sent only after persistence has been requested.
                user.addPermission(permission);
                user.save();
                sender.sendMessage(instance.getIMessages().get("User.Permission.Add.Add").replaceAll("%permission%", permission).replaceAll("%player%", user.getColoredName()));
            });
        }else if(args[0].equalsIgnoreCase("deletepermission") || args[0].equalsIgnoreCase("delperm") || args[0].equalsIgnoreCase("removepermission") || args[0].equalsIgnoreCase("removeperm")){
            // All four removal aliases share the single delperm node.
            if(!sender.hasPermission("iutils.command.user.delperm")) {
                sender.sendMessage(IMessages.NO_PERMISSIONS);
                return;
            }

            if(args.length != 3) {
                sender.sendMessage(CC.createUsage(label, args[0]));
                return;
            }

            String permission = args[2];

            instance.getPlayerManager().getUUID(args[1], uuid -> {
                if(uuid == null){
                    sender.sendMessage(IMessages.NOT_REGISTERED);
                    return;
                }
                User user = User.getByUUID(uuid);

                // Removing a node the user lacks is refused with a message and does not save.
                if(!user.getPermissions().contains(permission)){
                    sender.sendMessage(instance.getIMessages().get("User.Permission.Remove.No-Permission"));
                    return;
                }

                user.removePermission(permission);
                user.save();
                sender.sendMessage(instance.getIMessages().get("User.Permission.Remove.Remove").replaceAll("%permission%", permission).replaceAll("%player%", user.getColoredName()));
            });
        }else if(args[0].equalsIgnoreCase("addpermissionlocal") || args[0].equalsIgnoreCase("addpermlocal")){
            // Local variants reuse the global addperm node and the same reply templates. Only the
            // set they read and write differs.
            if(!sender.hasPermission("iutils.command.user.addperm")) {
                sender.sendMessage(IMessages.NO_PERMISSIONS);
                return;
            }

            if(args.length != 3) {
                sender.sendMessage(CC.createUsage(label, args[0]));
                return;
            }

            String permission = args[2];

            // Same name-to-UUID resolution as the global branch. An unknown name ends with the
            // not-registered message.
            instance.getPlayerManager().getUUID(args[1], uuid -> {
                if(uuid == null){
                    sender.sendMessage(IMessages.NOT_REGISTERED);
                    return;
                }
                User user = User.getByUUID(uuid);

                // Only the local set is checked, so the same node can exist in both the global and
                // the local set independently.
                if(user.getLocalPermissions().contains(permission)){
                    sender.sendMessage(instance.getIMessages().get("User.Permission.Add.Has-Permission"));
                    return;
                }

                user.addLocalPermission(permission);
                user.save();
                sender.sendMessage(instance.getIMessages().get("User.Permission.Add.Add").replaceAll("%permission%", permission).replaceAll("%player%", user.getColoredName()));
            });
        }else if(args[0].equalsIgnoreCase("deletepermissionlocal") || args[0].equalsIgnoreCase("delpermlocal") || args[0].equalsIgnoreCase("removepermissionlocal") || args[0].equalsIgnoreCase("removepermlocal")){
            // Local removal is guarded by the same delperm node as global removal.
            if(!sender.hasPermission("iutils.command.user.delperm")) {
                sender.sendMessage(IMessages.NO_PERMISSIONS);
                return;
            }

            if(args.length != 3) {
                sender.sendMessage(CC.createUsage(label, args[0]));
                return;
            }

            String permission = args[2];

            instance.getPlayerManager().getUUID(args[1], uuid-> {
                if(uuid == null){
                    sender.sendMessage(IMessages.NOT_REGISTERED);
                    return;
                }
                User user = User.getByUUID(uuid);

                // Membership is tested against the local set only. A node held only globally
                // counts as missing here.
                if(!user.getLocalPermissions().contains(permission)){
                    sender.sendMessage(instance.getIMessages().get("User.Permission.Remove.No-Permission"));
                    return;
                }

                user.removeLocalPermission(permission);
                user.save();
                sender.sendMessage(instance.getIMessages().get("User.Permission.Remove.Remove").replaceAll("%permission%", permission).replaceAll("%player%", user.getColoredName()));
            });
        }else{
            // Fallback: the first argument is treated as a player name. No length check applies,
            // so any arguments after the name are ignored.
            instance.getPlayerManager().getUUID(args[0], uuid -> {
                if(uuid == null){
                    sender.sendMessage(IMessages.NOT_REGISTERED);
                    return;
                }
                // Looked up by UUID once the callback confirms the name resolved. The active
                // punishments are read once up front and used for the sections below.
                User user = User.getByUUID(uuid);

                Ban activeBan = user.getActiveBan();
                Mute activeMute = user.getActiveMute();
                Blacklist activeBlacklist = user.getActiveBlacklist();

                // Prints a profile framed by the small chat bar. Each row uses main colour for the
                // label, the arrow, then second colour for the value.
                sender.sendMessage(CC.SMALL_CHAT_BAR);
                sender.sendMessage(IConfig.ACCENT_COLOR + CC.BOLD + "User Information");
                sender.sendMessage(IConfig.MAIN_COLOR + " Name " + IConfig.ARROW + IConfig.SECOND_COLOR + " " + user.getName());
                sender.sendMessage(IConfig.MAIN_COLOR + " Rank " + IConfig.ARROW + IConfig.SECOND_COLOR + " " + user.getRank().getColoredName());
                // The boolean is shown as coloured text, green "true" or red "false".
                sender.sendMessage(IConfig.MAIN_COLOR + " IP Whitelisted " + IConfig.ARROW + IConfig.SECOND_COLOR + " " + (user.isIpWhitelisted() ? CC.GREEN + "true" : CC.RED + "false"));
                // Each punishment section prints a single false line when there is no active
                // entry. Otherwise it prints true followed by indented detail rows.
                if(activeBan == null){
                    sender.sendMessage(IConfig.MAIN_COLOR + " Banned " + IConfig.ARROW + CC.RED + " false");
                }else {
                    sender.sendMessage(IConfig.MAIN_COLOR + " Banned " + IConfig.ARROW + CC.GREEN + " true");
                    sender.sendMessage(IConfig.MAIN_COLOR + "  Reason " + IConfig.ARROW + IConfig.SECOND_COLOR + " " + activeBan.getReason());
                    // Duration and remaining time are printed exactly as the punishment object
                    // returns them, with no formatting here.
                    sender.sendMessage(IConfig.MAIN_COLOR + "  Duration " + IConfig.ARROW + IConfig.SECOND_COLOR + " " + activeBan.getDuration());
                    sender.sendMessage(IConfig.MAIN_COLOR + "  Remaining " + IConfig.ARROW + IConfig.SECOND_COLOR + " " + activeBan.getRemainingTime());
                    sender.sendMessage(IConfig.MAIN_COLOR + "  Executor " + IConfig.ARROW + IConfig.SECOND_COLOR + " " + activeBan.getExecutor());
                }
                if(activeMute == null){
                    sender.sendMessage(IConfig.MAIN_COLOR + " Muted " + IConfig.ARROW + CC.RED + " false");
                }else {
                    sender.sendMessage(IConfig.MAIN_COLOR + " Muted " + IConfig.ARROW + CC.GREEN + " true");
                    sender.sendMessage(IConfig.MAIN_COLOR + "  Reason " + IConfig.ARROW + IConfig.SECOND_COLOR + " " + activeMute.getReason());
                    sender.sendMessage(IConfig.MAIN_COLOR + "  Duration " + IConfig.ARROW + IConfig.SECOND_COLOR + " " + activeMute.getDuration());
                    sender.sendMessage(IConfig.MAIN_COLOR + "  Remaining " + IConfig.ARROW + IConfig.SECOND_COLOR + " " + activeMute.getRemainingTime());
                    sender.sendMessage(IConfig.MAIN_COLOR + "  Executor " + IConfig.ARROW + IConfig.SECOND_COLOR + " " + activeMute.getExecutor());
                }
                if(activeBlacklist == null){
                    sender.sendMessage(IConfig.MAIN_COLOR + " Blacklisted " + IConfig.ARROW + CC.RED + " false");
                }else {
                    // Blacklist details show only reason and executor, with no duration or
                    // remaining-time rows.
                    sender.sendMessage(IConfig.MAIN_COLOR + " Blacklisted " + IConfig.ARROW + CC.GREEN + " true");
                    sender.sendMessage(IConfig.MAIN_COLOR + "  Reason " + IConfig.ARROW + IConfig.SECOND_COLOR + " " + activeBlacklist.getReason());
                    sender.sendMessage(IConfig.MAIN_COLOR + "  Executor " + IConfig.ARROW + IConfig.SECOND_COLOR + " " + activeBlacklist.getExecutor());
                }
                // These rows are the sizes of the user's per-type punishment collections, not the
                // active states shown above.
                sender.sendMessage(IConfig.MAIN_COLOR + " Bans " + IConfig.ARROW + IConfig.SECOND_COLOR + " " + user.getBans().size());
                sender.sendMessage(IConfig.MAIN_COLOR + " Mutes " + IConfig.ARROW + IConfig.SECOND_COLOR + " " + user.getMutes().size());
                sender.sendMessage(IConfig.MAIN_COLOR + " Blacklists " + IConfig.ARROW + IConfig.SECOND_COLOR + " " + user.getBlacklists().size());
                sender.sendMessage(IConfig.MAIN_COLOR + " Warns " + IConfig.ARROW + IConfig.SECOND_COLOR + " " + user.getWarns().size());
                // Strike counts are shown only to senders holding iutils.admin. Other senders see
                // the profile without that row.
                if(sender.hasPermission("iutils.admin")) {
                    sender.sendMessage(IConfig.MAIN_COLOR + " Strikes " + IConfig.ARROW + IConfig.SECOND_COLOR + " " + user.getStrikes().size());
                }
                // The collection's bracketed toString is stripped of brackets. For example, [a.b,
                // c.d] prints as "(2) a.b, c.d", and an empty set prints "(0) " with nothing after
                // it.
                sender.sendMessage(IConfig.MAIN_COLOR + " Permissions " + IConfig.ARROW + " " + IConfig.SECOND_COLOR + "(" + user.getPermissions().size() + ") " + user.getPermissions().toString().replace("[", "").replace("]", ""));
                sender.sendMessage(IConfig.MAIN_COLOR + " Local Permissions " + IConfig.ARROW + " " + IConfig.SECOND_COLOR + "(" + user.getLocalPermissions().size() + ") " + user.getLocalPermissions().toString().replace("[", "").replace("]", ""));
                sender.sendMessage(CC.SMALL_CHAT_BAR);
            });
        }
    }

    /**
     * Help text is written inline rather than taken from the message store. Only the short aliases
     * are listed, though the longer spellings are accepted too.
     */
    private void sendUsage(CommandSender sender){
        sender.sendMessage(CC.CHAT_BAR);
        sender.sendMessage(IConfig.ACCENT_COLOR + CC.BOLD + "User Help");
        sender.sendMessage(IConfig.MAIN_COLOR + " /user info " + IConfig.ARROW + IConfig.SECOND_COLOR + " Get information about users on the network.");
        sender.sendMessage(IConfig.MAIN_COLOR + " /user clearcache " + IConfig.ARROW + IConfig.SECOND_COLOR + " Clear cached users.");
        // Calling this subcommand for an already whitelisted player removes them, which is why one
        // entry describes both add and remove.
        sender.sendMessage(IConfig.MAIN_COLOR + " /user ipwhitelist <player> " + IConfig.ARROW + IConfig.SECOND_COLOR + " Add/remove a player from the ip whitelist.");
        sender.sendMessage(IConfig.MAIN_COLOR + " /user addperm <player> <perm> " + IConfig.ARROW + IConfig.SECOND_COLOR + " Add a permission to a player.");
        sender.sendMessage(IConfig.MAIN_COLOR + " /user delperm <player> <perm> " + IConfig.ARROW + IConfig.SECOND_COLOR + " Remove a permission from a player.");
        sender.sendMessage(IConfig.MAIN_COLOR + " /user addpermlocal <player> <perm> " + IConfig.ARROW + IConfig.SECOND_COLOR + " Add a local permission to a player.");
        sender.sendMessage(IConfig.MAIN_COLOR + " /user delpermlocal <player> <perm> " + IConfig.ARROW + IConfig.SECOND_COLOR + " Remove a local permission from a player.");
        // Corresponds to the fallback branch, which handles any first argument that is not a
        // subcommand word.
        sender.sendMessage(IConfig.MAIN_COLOR + " /user <player> " + IConfig.ARROW + IConfig.SECOND_COLOR + " Get information about specific player.");
        // The help listing uses the full chat bar, while the player profile uses the smaller one.
        sender.sendMessage(CC.CHAT_BAR);
    }
}
