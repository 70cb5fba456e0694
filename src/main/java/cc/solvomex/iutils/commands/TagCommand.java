/*
 * Manages chat tags. With no arguments the command opens the tags menu. "remove"/"delete <name>"
 * deletes an existing tag, and "add"/"create <name> <tag...>" creates a new one. Each subcommand
 * checks its own permission on top of the command's base permission. Any other first argument
 * prints usage.
 */
package cc.solvomex.iutils.commands;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.menu.TagsMenu;
import cc.solvomex.iutils.user.tag.Tag;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.IMessages;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.CommandWrapper;

import org.apache.commons.lang.StringUtils;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@CommandInfo(names = {"tag", "tags", "prefix"}, permission = "iutils.command.tag", playerOnly = true)
public class TagCommand extends CommandWrapper {

    private IUtils instance;

    public TagCommand(IUtils instance) {
        super(instance);
        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        String usage = CC.createUsage(label);
        Player player = (Player) sender;
        // Only the bare command opens the menu, and no usage line is needed for it.
        if (args.length == 0) {
            new TagsMenu(instance).openMenu(player);
            return;
        }
        if (args[0].equalsIgnoreCase("remove") || args[0].equalsIgnoreCase("delete")) {
            if (!player.hasPermission("iutils.command.tag.remove")) {
                player.sendMessage(IMessages.NO_PERMISSIONS);
                return;
            }
            if (args.length != 2) {
                player.sendMessage(CC.createUsage(label, "remove <name>"));
                return;
            }
            if (!Tag.doesTagExist(args[1])) {
                player.sendMessage(instance.getIMessages().get("Tag.Not-Exists"));
                return;
            }
            // The name is read before delete() so the confirmation message can still show it.
            Tag tag = Tag.getByName(args[1]);
            String tagName = tag.getName();
            tag.delete();
            player.sendMessage(instance.getIMessages().get("Tag.Delete").replaceAll("%tag%", tagName));
        } else if (args[0].equalsIgnoreCase("add") || args[0].equalsIgnoreCase("create")) {
            if (!player.hasPermission("iutils.command.tag.add")) {
                player.sendMessage(IMessages.NO_PERMISSIONS);
                return;
            }
            // At least three arguments are needed, so the tag text has at least one word.
            if (args.length < 3) {
                player.sendMessage(CC.createUsage(label, "add <name> <tag...>"));
                return;
            }
            if (Tag.doesTagExist(args[1])) {
                player.sendMessage(instance.getIMessages().get("Tag.Exists"));
                return;
            }
            // Words from index 2 onward are joined with spaces: args
            // ["add","vip","&6[VIP]","Gold"] give "&6[VIP] Gold". Each $ gets a backslash so
            // getTag() can be used as a replaceAll replacement below.
            String tagText = StringUtils.join(args, " ", 2, args.length).replace("$", "\\$");
            // The name was just checked to not exist; the tag returned here is given its text and
            // then saved.
            Tag tag = Tag.getByName(args[1]);
            tag.setTag(tagText);
            tag.save();
            player.sendMessage(instance.getIMessages().get("Tag.Create").replaceAll("%name%", tag.getName()).replaceAll("%tag%", tag.getTag()));
        } else {
            sender.sendMessage(usage);
        }
    }
}
