/*
 * Wipes all stored ranks and rebuilds a fixed ladder of ranks with preset colours, prefixes,
 * weights, permission nodes and parents, then tells the sender which ranks were made. execute
 * first empties the two in-memory rank collections and drops the stored rank collection, then
 * schedules the rebuild as a delayed async task. Inside that task each rank is fetched with
 * Rank.getByName, configured and saved in turn. Each rank passed to addInherit has already been
 * configured and saved earlier in the same task. The task ends by joining the coloured names of
 * the ranks into one message sent back to the sender.
 */
package cc.solvomex.iutils.commands.rank;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.rank.Rank;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.CommandWrapper;
import cc.solvomex.iutils.utils.mongodb.IMongo;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/**
 * Registered under the single name autorank with the permission string console; the annotation
 * gives no usage text, so CC.createUsage is called with the label alone.
 */
@CommandInfo(names = {"autorank"}, permission = "console")
public class AutoRankCommand extends CommandWrapper {

    // Kept so the delayed task can read message templates through getIMessages; the scheduler call
    // itself passes IUtils.getInstance() rather than this field.
    private IUtils instance;

    public AutoRankCommand(IUtils instance) {
        super(instance);
        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        String usage = CC.createUsage(label);

        // The command takes no arguments: any argument, such as /autorank now, sends the usage
        // line and changes nothing.
        if (args.length != 0) {
            sender.sendMessage(usage);
            return;
        }

        // Emptying both in-memory collections and then dropping the collection from
        // IMongo.getRanks() discards every existing rank, custom ones included, before anything is
        // rebuilt; nothing here keeps a copy to restore.
        Rank.getRanks().clear();
        Rank.getRanksSorted().clear();
        IMongo.getRanks().drop();

        // The rebuild runs on an async scheduler thread after 60 server ticks, about three seconds
        // at the normal 20 ticks per second, so the sender hears nothing until the task reaches
        // its final message.
        Bukkit.getScheduler().runTaskLaterAsynchronously(IUtils.getInstance(), () -> {
            // The default rank is the base of the ladder at weight 5, the lowest weight set here,
            // and every other rank built below names it as a parent either directly or through a
            // chain of addInherit calls.
            Rank member = Rank.getDefaultRank();
            member.setWeight(5);
            // Player-level command and kit nodes; the ranks built later add only their extra nodes
            // and rely on addInherit for this set.
            member.addPermission("hcf.command.tournament");
            member.addPermission("hcf.command.store");
            member.addPermission("hcf.command.website");
            member.addPermission("hcf.command.teamspeak");
            member.addPermission("hcf.kit.starter");
            member.addPermission("hcf.kit.diamond");
            member.addPermission("hcf.kit.archer");
            member.addPermission("hcf.kit.rogue");
            member.addPermission("hcf.kit.builder");
            member.addPermission("hcf.kit.bard");
            member.addPermission("hcf.command.focus");
            member.addPermission("hcf.command.economy");
            member.addPermission("hcf.command.coords");
            member.addPermission("hcf.command.playtime");
            member.addPermission("hcf.command.settings");
            member.addPermission("hcf.command.help");
            member.addPermission("hcf.command.mapkit");
            member.addPermission("hcf.command.cobble");
            member.addPermission("hcf.command.team");
            member.addPermission("hcf.command.lives");
            member.addPermission("hcf.command.lives.command.check");
            member.addPermission("hcf.command.lives.command.give");
            member.addPermission("hcf.command.lives.command.revive");
            member.addPermission("hcf.command.lives.command.top");
            member.addPermission("hcf.command.logout");
            member.addPermission("hcf.command.lff");
            member.addPermission("hcf.command.pay");
            member.addPermission("hcf.command.pvptimer");
            member.addPermission("hcf.command.regen");
            member.addPermission("hcf.command.servertime");
            member.addPermission("hcf.command.stats");
            member.addPermission("hcf.command.togglecapzoneentry");
            member.addPermission("hcf.command.togglelightning");
            member.addPermission("hcf.command.mobdrops");
            member.addPermission("hcf.command.togglesidebar");
            member.addPermission("hcf.command.togglefd");
            member.addPermission("hcf.command.list");
            member.addPermission("hcf.command.message");
            member.addPermission("hcf.command.ignore");
            member.addPermission("hcf.command.reply");
            member.addPermission("hcf.command.togglemessages");
            member.addPermission("hcf.command.sounds");
            member.addPermission("hcf.command.togglechat");
            member.addPermission("hcf.command.reclaim");
            member.addPermission("hcf.command.chest");
            member.addPermission("hcf.command.tc");

            // Each rank follows the same order of configure first, then save, so a rank is stored
            // with all of its nodes and parents in place.
            member.save();

            // Colour and prefix strings use & colour codes; the donor ranks from Hero to Partner
            // each name only the default rank as parent and step up in weight by 5, from 10 for
            // Hero to 45 for Partner.
            Rank hero = Rank.getByName("Hero");
            hero.setColor("&a");
            hero.setPrefix("&7[&aHero&7]");
            hero.setWeight(10);
            hero.addInherit(member);
            hero.save();

            Rank royal = Rank.getByName("Royal");
            royal.setColor("&2");
            royal.setPrefix("&7[&2Royal&7]");
            royal.setWeight(15);
            royal.addInherit(member);
            royal.save();

            Rank prince = Rank.getByName("Prince");
            prince.setColor("&6");
            prince.setPrefix("&7[&6Prince&7]");
            prince.setWeight(20);
            prince.addInherit(member);
            prince.save();

            Rank king = Rank.getByName("King");
            king.setColor("&f");
            king.setPrefix("&7[&9King&7]");
            king.setWeight(25);
            king.addInherit(member);
            king.save();

            Rank champion = Rank.getByName("Champion");
            champion.setColor("&5");
            champion.setPrefix("&7[&5Champion&7]");
            champion.setWeight(30);
            champion.addInherit(member);
            champion.save();

            Rank youtuber = Rank.getByName("YouTuber");
            youtuber.setColor("&d");
            youtuber.setPrefix("&7[&f&d&oYouTuber&f&7]");
            youtuber.setWeight(35);
            youtuber.addInherit(member);
            youtuber.save();

            Rank famous = Rank.getByName("Famous");
            famous.setColor("&d");
            famous.setPrefix("&7[&f&d&oFamous&f&7]");
            famous.setWeight(40);
            famous.addInherit(member);
            famous.save();

            Rank partner = Rank.getByName("Partner");
            partner.setColor("&d&o");
            partner.setPrefix("&7[&f&k|&d&oPartner&f&k|&7]");
            partner.setWeight(45);
            partner.addInherit(member);
            partner.save();

            // Builder names Champion rather than the default rank as its parent, and its weight of
            // 50 places it above every donor rank.
            Rank builder = Rank.getByName("Builder");
            builder.setColor("&2&o");
            builder.setPrefix("&7[&2Builder&7] &2");
            builder.setWeight(50);
            builder.addInherit(champion);
            builder.save();

            // The staff chain starts here: Trial-Mod names the default rank as parent and adds
            // moderation nodes, and Mod, Senior-Mod, Admin, Senior-Admin, Platform-Admin,
            // Developer and Manager each name the rank before them as their only parent, with
            // weights rising by 5 from 55 to 90.
            Rank trialMod = Rank.getByName("Trial-Mod");
            trialMod.setColor("&3");
            trialMod.setPrefix("&7[&3Trial Mod&7] &3");
            trialMod.setWeight(55);
            trialMod.addInherit(member);
            // The iutils nodes cover staff chat, temporary punishments, kicks, warnings and
            // reports, while the bypass nodes exempt staff from slow, muted and cleared chat.
            trialMod.addPermission("iutils.staff");
            trialMod.addPermission("iutils.command.staffchat");
            trialMod.addPermission("iutils.command.tempmute");
            trialMod.addPermission("iutils.command.tempban");
            trialMod.addPermission("iutils.command.kick");
            trialMod.addPermission("iutils.command.warn");
            trialMod.addPermission("iutils.command.reports");
            trialMod.addPermission("iutils.command.togglenotify");
            trialMod.addPermission("iutils.command.login");
            trialMod.addPermission("iutils.command.slowchat.bypass");
            trialMod.addPermission("iutils.command.mutechat.bypass");
            trialMod.addPermission("iutils.command.clearchat.bypass");
            trialMod.addPermission("iutils.login");
            trialMod.addPermission("hcf.command.staffmode");
            trialMod.addPermission("hcf.command.vanish");
            trialMod.addPermission("hcf.command.teleport");
            trialMod.addPermission("hcf.command.hidestaff");
            trialMod.addPermission("hcf.doublepost.bypass");
            trialMod.addPermission("hcf.deathban.bypass");
            trialMod.addPermission("modmode.player.staff");
            trialMod.addPermission("worldedit.navigation.thru.tool");
            trialMod.addPermission("worldedit.navigation.jumpto.tool");
            trialMod.addPermission("hub.chat");

            trialMod.save();

            // With weight 60, a Mod using the grant command passes its weight checks only for
            // ranks below 60 and for targets whose rank weighs less than 60.
            Rank mod = Rank.getByName("Mod");
            mod.setColor("&5");
            mod.setPrefix("&7[&5Mod&7] &5");
            mod.setWeight(60);
            mod.addInherit(trialMod);
            mod.addPermission("iutils.command.ban");
            mod.addPermission("iutils.command.mute");
            mod.addPermission("iutils.command.tempban.bypass");
            mod.addPermission("iutils.command.tempmute.bypass");
            mod.addPermission("iutils.command.alts");
            mod.addPermission("iutils.command.mutechat");
            mod.addPermission("iutils.command.slowchat");
            mod.addPermission("iutils.command.history");
            mod.addPermission("iutils.command.freeze");
            mod.addPermission("hcf.command.inv");
            mod.addPermission("hcf.command.team.command.setdtr");
            mod.addPermission("hcf.command.team.command.thaw");
            mod.addPermission("hcf.command.staffrevive");
            mod.addPermission("hcf.command.lives.command.checkdeathban");
            mod.addPermission("hcf.command.spawn");
            mod.addPermission("hcf.command.tphere");
            mod.addPermission("hcf.command.teleport.others");
            mod.addPermission("hcf.command.tppos");
            mod.addPermission("hcf.command.clear");
            mod.addPermission("hcf.command.fly");
            mod.addPermission("hcf.command.back");
            mod.addPermission("hcf.command.top");
            mod.save();

            // Senior-Mod adds unmute, inventory viewing, gamemode and coreprotect inspection and
            // rollback nodes on top of Mod.
            Rank seniorMod = Rank.getByName("Senior-Mod");
            seniorMod.setColor("&5&o");
            seniorMod.setPrefix("&7[&5Senior Mod&7] &5");
            seniorMod.setWeight(65);
            seniorMod.addInherit(mod);
            seniorMod.addPermission("iutils.command.unmute");
            seniorMod.addPermission("hcf.command.invsee");
            seniorMod.addPermission("hcf.command.back.others");
            seniorMod.addPermission("hcf.command.eotwrevive");
            seniorMod.addPermission("hcf.command.endportal");
            seniorMod.addPermission("hcf.command.gamemode");
            seniorMod.addPermission("hcf.command.gamemodec");
            seniorMod.addPermission("hcf.command.gamemodes");
            seniorMod.addPermission("hcf.command.gamemodea");
            seniorMod.addPermission("coreprotect.inspect");
            seniorMod.addPermission("coreprotect.lookup");
            seniorMod.addPermission("coreprotect.rollback");
            seniorMod.save();

            // Admin adds the forced team-management nodes and the staff economy, give and
            // protection-bypass nodes on top of Senior-Mod.
            Rank admin = Rank.getByName("Admin");
            admin.setColor("&c");
            admin.setPrefix("&7[&cAdmin&7] &c");
            admin.setWeight(70);
            admin.addInherit(seniorMod);
            admin.addPermission("iutils.command.clearchat");
            admin.addPermission("iutils.command.unban");
            admin.addPermission("iutils.command.user");
            admin.addPermission("iutils.command.user.ipwhitelist");
            admin.addPermission("hcf.command.team.command.forcejoin");
            admin.addPermission("hcf.command.team.command.forcepromote");
            admin.addPermission("hcf.command.team.command.forceleader");
            admin.addPermission("hcf.command.team.command.forcekick");
            admin.addPermission("hcf.command.team.command.forceunclaimhere");
            admin.addPermission("hcf.command.team.command.chatspy");
            admin.addPermission("hcf.command.team.command.remove");
            admin.addPermission("hcf.command.team.command.forceunally");
            admin.addPermission("hcf.command.crowbar");
            admin.addPermission("hcf.command.enchant");
            admin.addPermission("hcf.command.give");
            admin.addPermission("hcf.command.more");
            admin.addPermission("hcf.command.skull");
            admin.addPermission("hcf.command.copyinv");
            admin.addPermission("hcf.command.economy.staff");
            admin.addPermission("hcf.listener.sign.admin");
            admin.addPermission("hcf.team.protection.bypass");
            admin.save();

            // Senior-Admin adds all of its nodes before its addInherit call; the order differs
            // from the ranks above, but the parent and nodes are all set before save.
            Rank seniorAdmin = Rank.getByName("Senior-Admin");
            seniorAdmin.setColor("&c");
            seniorAdmin.setPrefix("&7[&cSenior Admin&7] &c");
            seniorAdmin.setWeight(75);
            // iutils.command.grant and iutils.command.grants are the permissions that GrantCommand
            // and GrantsCommand declare, and Senior-Admin is the lowest rank here that adds them
            // itself.
            seniorAdmin.addPermission("iutils.admin");
            seniorAdmin.addPermission("iutils.command.blacklist");
            seniorAdmin.addPermission("iutils.command.unblacklist");
            seniorAdmin.addPermission("iutils.command.grant");
            seniorAdmin.addPermission("iutils.command.grants");
            seniorAdmin.addPermission("iutils.command.rank");
            seniorAdmin.addPermission("iutils.command.rank.members");
            seniorAdmin.addPermission("hcf.command.lives.command.set");
            seniorAdmin.addPermission("hcf.command.timer");
            seniorAdmin.addPermission("hcf.command.timer.command.set");
            seniorAdmin.addPermission("hcf.command.timer.command.check");
            seniorAdmin.addPermission("hcf.command.gamemode.*");
            seniorAdmin.addPermission("hcf.command.teleportall");
            seniorAdmin.addPermission("hcf.command.broadcast");
            seniorAdmin.addPermission("hcf.command.tournament");
            seniorAdmin.addPermission("hcf.command.tournament.command.host");
            seniorAdmin.addPermission("hcf.command.king");
            seniorAdmin.addPermission("hcf.command.event");
            seniorAdmin.addPermission("hcf.command.event.command.cancel");
            seniorAdmin.addPermission("hcf.command.event.command.start");
            seniorAdmin.addPermission("hcf.command.event.command.list");
            seniorAdmin.addPermission("hcf.command.event.command.uptime");
            seniorAdmin.addInherit(admin);
            seniorAdmin.save();

            // Platform-Admin adds only the two op nodes and takes everything else through
            // Senior-Admin.
            Rank platformAdmin = Rank.getByName("Platform-Admin");
            platformAdmin.setColor("&c&o");
            platformAdmin.setPrefix("&7[&cPlatform Admin&7] &c");
            platformAdmin.setWeight(80);
            platformAdmin.addPermission("bukkit.command.op.give");
            platformAdmin.addPermission("bukkit.command.op.take");
            platformAdmin.addInherit(seniorAdmin);
            platformAdmin.save();

            // Developer and Manager add no nodes of their own; each differs from its parent only
            // in colour, prefix and weight.
            Rank developer = Rank.getByName("Developer");
            developer.setColor("&b&o");
            developer.setPrefix("&7[&bDeveloper&7] &b");
            developer.setWeight(85);
            developer.addInherit(platformAdmin);
            developer.save();

            Rank manager = Rank.getByName("Manager");
            manager.setColor("&4&o");
            manager.setPrefix("&7[&4Manager&7] &4");
            manager.setWeight(90);
            manager.addInherit(developer);
            manager.save();

            // MediaOwner's weight of 92 places it between Manager at 90 and Owner at 95, and it
            // has two parents, Trial-Mod from the staff chain and Partner from the donor ranks.
            Rank mediaowner = Rank.getByName("MediaOwner");
            mediaowner.setColor("&3");
            mediaowner.setPrefix("&7[&f&k|&3&oMedia-Owner&f&k|&7]");
            mediaowner.setWeight(92);
            mediaowner.addInherit(trialMod);
            mediaowner.addInherit(partner);
            mediaowner.save();

            // Owner has the highest weight built here, 95, and names both Manager and Developer as
            // parents.
            Rank owner = Rank.getByName("Owner");
            owner.setColor("&4");
            owner.setPrefix("&7[&4Owner&7] &4");
            owner.setWeight(95);
            owner.addInherit(manager);
            owner.addInherit(developer);
            owner.save();

            // The %ranks% value is built from thirteen coloured names in ascending weight order,
            // from the default rank at 5 to Owner at 95, each followed by ", " except the last.
            StringBuilder rankString = new StringBuilder();

            rankString.append(member.getColoredName()).append(", ");
            rankString.append(youtuber.getColoredName()).append(", ");
            rankString.append(famous.getColoredName()).append(", ");
            rankString.append(partner.getColoredName()).append(", ");
            rankString.append(trialMod.getColoredName()).append(", ");
            rankString.append(mod.getColoredName()).append(", ");
            rankString.append(seniorMod.getColoredName()).append(", ");
            rankString.append(admin.getColoredName()).append(", ");
            rankString.append(seniorAdmin.getColoredName()).append(", ");
            rankString.append(platformAdmin.getColoredName()).append(", ");
            rankString.append(developer.getColoredName()).append(", ");
            rankString.append(manager.getColoredName()).append(", ");
            rankString.append(owner.getColoredName());

            // The Rank.Autorank-Create template is sent with every %ranks% placeholder replaced by
            // the joined names.
            sender.sendMessage(instance.getIMessages().get("Rank.Autorank-Create")
                    .replaceAll("%ranks%", rankString.toString()));
        }, 60);
    }
}
