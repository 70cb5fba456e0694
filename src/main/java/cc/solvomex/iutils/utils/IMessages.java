/*
 * Keeps the plugin's player-facing texts in a messages.yml file and hands them out by path. The
 * constructor reads the file once into an in-memory configuration. setDefaults then registers a
 * default for every known path, marks defaults to be copied, and saves, so missing paths are
 * written back while edited values stay. loadDefaults caches five common texts in static fields,
 * and get looks up any other path on demand; both pass the raw value through CC.translate and
 * leave %...% placeholders for callers to fill. The expected order is construct, setDefaults, then
 * loadDefaults.
 */
package cc.solvomex.iutils.utils;

import cc.solvomex.iutils.IUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * One instance owns the file handle and the configuration, but the static texts it fills are
 * shared program-wide, so the most recent loadDefaults call on any instance decides their values.
 */
public class IMessages {
    /**
     * Plugin handle whose data folder decides where messages.yml is read from and saved to.
     */
    private IUtils instance;

    /**
     * Target of every save; the file need not exist when the instance is built, because save
     * writes it out.
     */
    private File messagesFile;
    /**
     * In-memory view of the file plus the defaults added by setDefaults; getString falls back to
     * those defaults for paths the file lacks.
     */
    private FileConfiguration messages;

    /**
     * Translated copies of five common texts, null until loadDefaults runs; later changes to the
     * configuration do not reach them until loadDefaults is called again.
     */
    public static String NO_PERMISSIONS, PLAYER_ONLY, CONSOLE_ONLY, NOT_REGISTERED, NOT_ONLINE;

    /**
     * Reads the file at once, so later edits to it on disk are not seen by this instance.
     */
    public IMessages(IUtils instance) {
        this.instance = instance;
        // Resolves to messages.yml directly inside the plugin data folder.
        this.messagesFile = new File(instance.getDataFolder(), "messages.yml");
        // Bukkit's loadConfiguration returns an empty configuration for a missing file instead of
        // throwing, so a first start works from the defaults alone.
        this.messages = YamlConfiguration.loadConfiguration(messagesFile);
    }

    /**
     * Registers a default for each known path and writes the result to disk. With copyDefaults on,
     * save writes every default whose path is absent from the file and leaves values already there
     * as edited. On a first start the saved file therefore holds the full set below.
     */
    public void setDefaults() {
        // Must be set before the save at the end; without it the defaults would exist in memory
        // only and the written file would lack the missing paths.
        messages.options().copyDefaults(true);

        // Dots in a path create nested YAML sections, so this value is stored as Console under an
        // Executor-Names section.
        messages.addDefault("Executor-Names.Console", "Console");
        // The Automatic keys nest one level deeper, e.g. Executor-Names, then Automatic, then
        // Unban.
        messages.addDefault("Executor-Names.Automatic.Unban", "Automatic | Unban");
        messages.addDefault("Executor-Names.Automatic.Ban", "Automatic | Ban");
        messages.addDefault("Executor-Names.Automatic.Blacklist", "Automatic | Blacklist");
        messages.addDefault("Executor-Names.Automatic.Unblacklist", "Automatic | Unblacklist");
        messages.addDefault("Executor-Names.Automatic.Mute", "Automatic | Mute");
        messages.addDefault("Executor-Names.Automatic.Unmute", "Automatic | Unmute");

        // Both expiry reasons share the same default wording but are separate paths, so each can
        // be reworded on its own.
        messages.addDefault("Automatic-Reasons.Bantime-Expired", "Time expired");
        messages.addDefault("Automatic-Reasons.Mutetime-Expired", "Time expired");
        // %account% stays in the stored text as written; neither get nor loadDefaults replaces it.
        messages.addDefault("Automatic-Reasons.Banned-Account", "Ban evading (%account%)");
        messages.addDefault("Automatic-Reasons.Blacklisted-Account", "Blacklist evading (%account%)");
        messages.addDefault("Automatic-Reasons.Muted-Account", "Mute evading (%account%)");
        messages.addDefault("Automatic-Reasons.Ip-Whitelisted", "Ip has been whitelisted");
        messages.addDefault("Automatic-Reasons.Default-Grant", "Default Grant");
        messages.addDefault("Automatic-Reasons.Expired-Grant", "Grant Expired");
        messages.addDefault("Automatic-Reasons.Ban-Overwrite", "Ban overwritten");
        messages.addDefault("Automatic-Reasons.Mute-Overwrite", "Mute overwritten");

        // These five paths are the ones loadDefaults caches. Renaming one here also requires
        // changing the matching getString call, or the cached field may end up null.
        messages.addDefault("No-Permissions", "&cYou don't have permissions to execute this command.");
        messages.addDefault("Player-Only", "&cThis is a player only command.");
        messages.addDefault("Console-Only", "&cThis is a console only command.");
        messages.addDefault("Not-Registered", "&cThis player is not registered in our database.");
        messages.addDefault("Not-Online", "&cThis player is offline.");

        // Staff notices carry %player% and %server%, plus %previous% for Switch; substitution
        // happens in callers, since get only translates.
        messages.addDefault("Staff.Join", "&9[S] %player% &bconnected to &3%server%&b.");
        messages.addDefault("Staff.Leave", "&9[S] %player% &bdisconnected from &3%server%&b.");
        messages.addDefault("Staff.Switch", "&9[S] %player% &bjoined &3%server% &bfrom &3%previous%&b.");
        messages.addDefault("Staff.Chat", "&9[S] &3[%server%] %player%&b: %message%");
        messages.addDefault("Staff.AdminChat", "&4[A] &3[%server%] %player%&b: %message%");
        // Request and Report use different placeholders, %message% versus %target% and %reason%,
        // so callers must fill the names each text actually contains.
        messages.addDefault("Staff.Request", "&9[S] &3[%server%] %player% &brequested assistance: &e%message%");
        messages.addDefault("Staff.Report", "&9[S] &3[%server%] %player% &breported %target%&b: &e%reason%");

        // Staff.Freeze is its own section, distinct from the Staff.Freeze-All section below,
        // because the hyphen makes Freeze-All a separate key.
        messages.addDefault("Staff.Freeze.Freeze", "&9[S] &3[%server%] &4%player% &bfroze %target%&b.");
        messages.addDefault("Staff.Freeze.Unlock", "&9[S] &3[%server%] &4%player% &bunlocked %target%&b's inventory.");
        messages.addDefault("Staff.Freeze.Unfreeze", "&9[S] &3[%server%] &4%player% &bunfroze %target%&b.");
        messages.addDefault("Staff.Freeze.Logout", "&9[S] &3[%server%] %player% &blogged out while frozen.");
        messages.addDefault("Staff.Freeze.Admit", "&9[S] &3[%server%] %player% &badmitted to cheating.");

        messages.addDefault("Staff.Freeze-All.Freeze", "&9[S] &3[%server%] &4%player% &bfroze the server.");
        messages.addDefault("Staff.Freeze-All.Unfreeze", "&9[S] &3[%server%] &4%player% &bunfroze the server.");

        // %duration% is the only value in this text; the unmute text has no time placeholder.
        messages.addDefault("Staff.MuteChat.Mute", "&9[S] &3[%server%] &4%player% &bmuted the chat for %duration%.");
        messages.addDefault("Staff.MuteChat.Unmute", "&9[S] &3[%server%] &4%player% &bunmuted the chat.");

        // Slow carries two placeholders, %duration% for how long the slowdown lasts and %delay%
        // for the gap it imposes.
        messages.addDefault("Staff.SlowChat.Slow", "&9[S] &3[%server%] &4%player% &bslowed the chat for %duration%. (%delay% delay)");
        messages.addDefault("Staff.SlowChat.Unslow", "&9[S] &3[%server%] &4%player% &bunslowed the chat.");

        messages.addDefault("Staff.ClearChat", "&9[S] &3[%server%] &4%player% &bcleared the chat.");
        messages.addDefault("Staff.Panic", "&9[S] &3[%server%] %player% &bjust entered panic mode.");

        // The status entries are single words with a code, short enough to drop into the %status%
        // slot of the Info line below.
        messages.addDefault("Server-Status.Whitelisted", "&eWhitelisted");
        messages.addDefault("Server-Status.Online", "&aOnline");
        messages.addDefault("Server-Status.Offline", "&cOffline");

        messages.addDefault("Server-Status.Info", "&6%server%: &ePlayers: &f%online%/%maximum% &eStatus: %status% &eTPS: &f%tps%");

        // Freeze replies come in pairs: one text for the sender and a -Target variant for the
        // affected player.
        messages.addDefault("Freeze.Freeze", "&eYou froze %player%&e.");
        messages.addDefault("Freeze.Freeze-Target", "&cYou have been frozen.");
        messages.addDefault("Freeze.Unlock", "&eYou unlocked %player%&e's inventory.");
        messages.addDefault("Freeze.Unlock-Target", "&eYour inventory has been unlocked.");
        messages.addDefault("Freeze.Unfreeze", "&eYou unfroze %player%&e.");
        messages.addDefault("Freeze.Unfreeze-Target", "&aYou have been unfrozen.");
        // A plain text value with no & codes; it is stored and returned like any other path.
        messages.addDefault("Freeze.Ts", "ts.examplemc.example");
        messages.addDefault("Freeze.Staff", "&cYou cannot freeze other staff-members");
        messages.addDefault("Freeze.Target-Frozen", "%target%&c is currently frozen.");
        // The only list-valued default here. addDefault stores the List as a YAML sequence of ten
        // entries, so it suits getStringList on getMessages() better than get, which reads one
        // string.
        messages.addDefault("Freeze.Message", Arrays.asList(
                "&f█████████",
                "&f████&c█&f████",
                "&f███&c█&4█&c█&f███",
                "&f██&c█&6█&4█&6█&c█&f██",
                "&f██&c█&6█&4█&6█&c█&f██ &eYou have been frozen by a staff member.",
                "&f██&c█&6█&4█&6█&c█&f██ &eIf you logout you will be &4&lBANNED&e.",
                "&f█&c█&6█████&c█&f█ &ePlease connect to our Teamspeak.",
                "&c█&6███&4█&6███&c█ &7ts.examplemc.example",
                "&c█████████",
                "&f█████████"
        ));

        // Freeze-All pairs a reply to the sender with a Broadcast variant; MuteChat and SlowChat
        // below follow the same pattern.
        messages.addDefault("Freeze-All.Freeze", "&eYou froze the server.");
        messages.addDefault("Freeze-All.Freeze-Broadcast", "&eThe server is now frozen.");
        messages.addDefault("Freeze-All.Unfreeze", "&eYou unfroze the server.");
        messages.addDefault("Freeze-All.Unfreeze-Broadcast", "&eThe server is no longer frozen.");

        // %types% and %type% are left for the caller to fill with type names.
        messages.addDefault("Whitelist.Invalid-Type", "&cThis type does not exist (%types%)");
        messages.addDefault("Whitelist.Type-Set", "&eSet whitelist type to %type%.");
        messages.addDefault("Whitelist.Already-Added", "&cThis player is already whitelisted.");
        messages.addDefault("Whitelist.Added", "&eYou added %player% &eto the whitelist.");
        messages.addDefault("Whitelist.Not-Added", "&cThis player is not whitelisted.");
        messages.addDefault("Whitelist.Removed", "&eYou removed %player% &efrom the whitelist.");
        // The kick text takes no placeholders, so callers can pass it as it comes back from get.
        messages.addDefault("Whitelist.Kick", "&cThe server is currently locked, try again soon.");

        messages.addDefault("Panic.Panic", "&eYou just entered panic mode. Please join ts for further assistance");

        messages.addDefault("Ping.Ping", "&eYour ping is&7:&f %ping%");
        messages.addDefault("Ping.Ping-Other", "%player%&e's ping is&7:&f %ping%");

        // Self and Others differ only in the %player% slot; %gamemode% is filled by the caller in
        // both.
        messages.addDefault("Gamemode.Set-Self", "&eYou set your gamemode to &b%gamemode%&e.");
        messages.addDefault("Gamemode.Set-Others", "&eYou set the gamemode of %player%&e to &b%gamemode%&e.");

        messages.addDefault("Skull.Give", "&eSuccessfully gave you the skull of &b%player%&e.");

        messages.addDefault("Clear.Cleared", "&eYou have cleared your inventory.");
        messages.addDefault("Clear.Cleared-Others", "&eYou have cleared the inventory of %player%&e.");

        messages.addDefault("StaffMode.Enabled", "&eYou have &aenabled &eyour staffmode");
        messages.addDefault("StaffMode.Disabled", "&eYou have &cdisabled &eyour staffmode");
        // The two Inspecting texts differ in that the chest variant takes no placeholder at all.
        messages.addDefault("StaffMode.Inspecting", "&eOpened inventory of %player%&e.");
        messages.addDefault("StaffMode.Inspecting-Chest", "&eOpened chest silently.");
        messages.addDefault("StaffMode.RandomTeleport", "&eYou have been randomly teleported to %player%&e.");
        // Text for the case where no teleport target is available, as opposed to the %player%
        // variant above.
        messages.addDefault("StaffMode.RandomTeleport-Empty", "&cCould not find players to teleport.");

        // Enabled holds the wording about turning staff visibility off, and Disabled the wording
        // about turning it on.
        messages.addDefault("HideStaff.Enabled", "&eYou have &cdisabled &evisibility of staff-members.");
        messages.addDefault("HideStaff.Disabled", "&eYou have &aenabled &evisibility of staff-members.");

        messages.addDefault("Vanish.Enabled", "&eYou have &aenabled &eyour vanish");
        messages.addDefault("Vanish.Disabled", "&eYou have &cdisabled &eyour vanish");

        messages.addDefault("Teleport.Player", "&eYou have been teleported to %player%&e.");
        messages.addDefault("Teleport.Other", "&eYou teleported %player%&e to %target%&e.");
        // Coordinates arrive through three separate placeholders, %x%, %y% and %z%, rather than
        // one combined value.
        messages.addDefault("Teleport.Location", "&eYou have been teleported to &b%x%&e, &b%y%&e, &b%z%&e.");
        messages.addDefault("Teleport.Location-Other", "&eYou teleported %player% to &b%x%&e, &b%y%&e, &b%z%&e.");
        messages.addDefault("Teleport.Here", "&eYou teleported %player% &eto you.");

        messages.addDefault("MuteChat.Mute", "&eYou muted the chat for %duration%.");
        messages.addDefault("MuteChat.Mute-Broadcast", "&eGlobal chat is now muted for %duration%.");
        messages.addDefault("MuteChat.Unmute", "&eYou unmuted the chat.");
        messages.addDefault("MuteChat.Unmute-Broadcast", "&eGlobal chat is no longer muted.");
        // %remaining% here differs from %duration% in the texts above: it is the time still left,
        // not the length that was set.
        messages.addDefault("MuteChat.Muted", "&cGlobal chat is currently muted for another %remaining%.");

        messages.addDefault("SlowChat.Slow", "&eYou slowed the chat for %duration%. (%delay% delay)");
        messages.addDefault("SlowChat.Slow-Broadcast", "&eGlobal chat is now slowed for %duration%. (%delay% delay)");
        messages.addDefault("SlowChat.Unslow", "&eYou unslowed the chat.");
        messages.addDefault("SlowChat.Unslow-Broadcast", "&eGlobal chat is no longer slowed.");
        // Uses two time placeholders: %remaining% for the slow period and %remainingdelay% for the
        // sender's own wait.
        messages.addDefault("SlowChat.Slowed", "&cGlobal chat is currently slowed for another %remaining%. You need to wait %remainingdelay% before you can chat again.");

        messages.addDefault("ClearChat.Cleared", "&eYou cleared the chat.");

        messages.addDefault("Tag.Not-Exists", "&cThis tag does not exists.");
        messages.addDefault("Tag.Exists", "&cThis tag already exists.");
        messages.addDefault("Tag.Delete", "&eYou deleted the tag &b%tag%&e.");
        // Create carries both %name% and %tag%, while Delete only has %tag%, so the same value
        // name means different things across these keys.
        messages.addDefault("Tag.Create", "&eYou created the tag &b%name%&e. (%tag%&e)");
        messages.addDefault("Tag.Set", "&eYou set your tag to %tag%&e.");
        messages.addDefault("Tag.Reset", "&eYou reset your tag.");
        messages.addDefault("Tag.Store", "store.examplemc.example");

        // Page texts take no placeholders and cover both ends of a paged listing.
        messages.addDefault("Page.First", "&cYou are already on the first page.");
        messages.addDefault("Page.Last", "&cYou are already on the last page.");

        messages.addDefault("StaffChat.Enabled", "&eYou &aenabled &eyour staffchat.");
        messages.addDefault("StaffChat.Disabled", "&eYou &cdisabled &eyour staffchat.");
        // Sent alongside a message that still goes out, so it is a notice rather than an error.
        messages.addDefault("StaffChat.Notifications-Disabled", "&cYour notifications are disabled, your message has still been sent.");

        messages.addDefault("AdminChat.Enabled", "&eYou &aenabled &eyour adminchat.");
        messages.addDefault("AdminChat.Disabled", "&eYou &cdisabled &eyour adminchat.");

        messages.addDefault("Notifications.Enabled", "&eYou &aenabled &eyour notifications.");
        messages.addDefault("Notifications.Disabled", "&eYou &cdisabled &eyour notifications.");

        // The two minutes in these texts is fixed wording; nothing in this class reads or enforces
        // a cooldown length.
        messages.addDefault("Request.Cooldown", "&cYou need to wait &l2 minutes &cbetween uses of this command.");
        messages.addDefault("Request.Player", "&aWe have received your request. Our staff-team will reach out to you shortly.");

        messages.addDefault("Report.Cooldown", "&cYou need to wait &l2 minutes &cbetween uses of this command.");
        messages.addDefault("Report.Player", "&aWe have received your report.");
        messages.addDefault("Report.Self", "&cYou cannot report yourself.");
        messages.addDefault("Report.Accept", "&eYou &aaccepted &ethe report of %target%&e.");
        messages.addDefault("Report.Deny", "&eYou &cdenied &ethe report of %target%&e.");
        // Report texts mix %target% for the reported player with plain texts that take no value.
        messages.addDefault("Report.Wrong-Server", "&cThis player is not on your server.");

        messages.addDefault("Sync.Already-Requested", "&cYou have already requested to sync your account. Your code is: %code%.");
        messages.addDefault("Sync.Already-Synced", "&cYou have already synced your account.");
        messages.addDefault("Sync.Requested", "&eYou have requested to sync your account. Join our discord (&bhttps://discord.gg/example&e) and type &b-sync %code% &ein #sync.");

        // Count placeholders: %amount% for single totals, and %total% with %active% for
        // punishments that can still be in force.
        messages.addDefault("User.Registered", "&eThere are currently &b%amount% &eusers registered.");
        messages.addDefault("User.Cached", "&eThere are currently &b%amount% &eusers cached.");
        messages.addDefault("User.Bans", "&eThere have been &b%total% &ebans. (&b%active% &eactive)");
        messages.addDefault("User.Mutes", "&eThere have been &b%total% &emutes. (&b%active% &eactive)");
        messages.addDefault("User.Blacklists", "&eThere have been &b%total% &eblacklists. (&b%active% &eactive)");
        messages.addDefault("User.Warns", "&eThere have been &b%amount% &ewarns.");
        messages.addDefault("User.Strikes", "&eThere have been &b%amount% &estrikes.");
        messages.addDefault("User.Clear-Cache", "&eYou removed &b%amount% &eusers from the cache.");
        // The IP-Whitelist keys nest three levels, under User and then Ip-Whitelist.
        messages.addDefault("User.Ip-Whitelist.Add", "&eYou &aadded %player% &eto the IP-Whitelist.");
        messages.addDefault("User.Ip-Whitelist.Remove", "&eYou &cremoved %player% &efrom the IP-Whitelist.");
        // Nested four levels, e.g. User, Permission, Add, Add, because Add is both a section name
        // and the leaf inside it.
        messages.addDefault("User.Permission.Add.Add", "&eYou &aadded &ethe permission &b%permission%&e to %player%&e.");
        messages.addDefault("User.Permission.Add.Has-Permission", "&cThis player already has this permission.");
        messages.addDefault("User.Permission.Remove.Remove", "&eYou &cremoved &ethe permission &b%permission%&e from %player%&e.");
        messages.addDefault("User.Permission.Remove.No-Permission", "&cThis player does not have this permission.");

        messages.addDefault("Rank.Delete-Default", "&aYour rank has been deleted so your rank has been set to %rank%&a.");
        messages.addDefault("Rank.Expire", "&eYour %rank%&e rank has expired.");
        // %ranks% holds several rank names in one slot, unlike %rank% elsewhere in this section.
        messages.addDefault("Rank.Autorank-Create", "&eYou &acreated &ethe ranks %ranks%&e.");
        messages.addDefault("Rank.Not-Exists", "&cThis rank does not exist.");
        messages.addDefault("Rank.Create.Exists", "&cThis rank already exists.");
        messages.addDefault("Rank.Create.Create", "&eYou &acreated &ethe rank %rank%&e.");
        messages.addDefault("Rank.Delete.Not-Exists", "&cThis rank does not exist.");
        messages.addDefault("Rank.Delete.Delete", "&eYou &cdeleted &ethe rank %rank%&e.");
        messages.addDefault("Rank.Permission.Add.Add", "&eYou &aadded &ethe permission &b%permission%&e to the rank %rank%&e.");
        messages.addDefault("Rank.Permission.Add.Has-Permission", "&cThis rank already has this permission.");
        messages.addDefault("Rank.Permission.Remove.Remove", "&eYou &cremoved &ethe permission &b%permission%&e from the rank %rank%&e.");
        messages.addDefault("Rank.Permission.Remove.No-Permission", "&cThis rank does not have this permission.");
        messages.addDefault("Rank.Inherit.Add", "&eYou made %rank% &ainherit %child%&e.");
        messages.addDefault("Rank.Inherit.Remove", "&eYou made %rank% &cno longer inherit %child%&e.");
        // %color% sits right before the literal word Example, so whatever the caller substitutes
        // applies to that word. Suffix below puts %suffix% after Example instead.
        messages.addDefault("Rank.Color", "&eYou set the color of %rank%&e to %color%Example&e.");
        messages.addDefault("Rank.ChatColor", "&eYou set the chat color of %rank%&e to %color%Example&e.");
        messages.addDefault("Rank.Weight.Set", "&eYou set the weight of %rank%&e to &b%weight%&e.");
        messages.addDefault("Rank.Weight.Lower-Weight", "&cYou cannot set a weight that is higher than your own.");
        messages.addDefault("Rank.Prefix", "&eYou set the prefix of %rank%&e to %prefix%Example&e.");
        messages.addDefault("Rank.Suffix", "&eYou set the suffix of %rank%&e to &fExample%suffix%&e.");
        messages.addDefault("Rank.Default", "&eYou set %rank%&e as the default rank.");

        // Lower-Weight is a section holding a Rank subsection with Add and Remove, and a Player
        // leaf beside it.
        messages.addDefault("Grant.Lower-Weight.Rank.Add", "&cYour weight is too low to add this rank.");
        messages.addDefault("Grant.Lower-Weight.Rank.Remove", "&cYour weight is too low to remove this rank.");
        messages.addDefault("Grant.Lower-Weight.Player", "&cYour weight is too low to set this players rank.");
        messages.addDefault("Grant.Cancel", "&cYou canceled the grant procedure.");
        messages.addDefault("Grant.Invalid-Duration", "&cPlease enter a valid duration.");
        messages.addDefault("Grant.Invalid-Rank", "&cThis rank does not exist.");
        messages.addDefault("Grant.Applied", "&eYou applied a %rank% &egrant to %target% &efor &b%duration%&e.");
        messages.addDefault("Grant.Applied-Target", "&eYou have been applied an %rank% &egrant for &b%duration%&e.");
        messages.addDefault("Grant.Removed", "&eYou removed a %rank% &egrant from %target%&e.");
        messages.addDefault("Grant.Removed-Target", "&eYou have been removed from an %rank% &egrant.");
        messages.addDefault("Grant.Expired", "&eYour %rank% &egrant has expired.");
        messages.addDefault("Grant.Has-Rank", "&cThis player already has this rank.");
        // The two Awaiting texts prompt for chat input and mention the word cancel, which the
        // Cancel text above answers.
        messages.addDefault("Grant.Awaiting-Duration", "&ePlease enter a duration in chat or type cancel to cancel.");
        messages.addDefault("Grant.Awaiting-Reason", "&ePlease enter a reason in chat or type cancel to cancel.");

        // The colour entries hold only a code and no text, so they are useful only when joined
        // before other text, such as an alt's name.
        messages.addDefault("Alts.Color.Banned", "&c");
        messages.addDefault("Alts.Color.Blacklisted", "&4");
        messages.addDefault("Alts.Color.Offline", "&7");
        messages.addDefault("Alts.Color.Online", "&a");
        // Separator is also a bare code plus a comma, meant to be placed between entries of a
        // joined list.
        messages.addDefault("Alts.Separator", "&e,");
        messages.addDefault("Alts.Message", "&e%player%&e's alts (&aOnline&e, &7Offline&e, &cBanned&e, &4Blacklisted&e)");
        messages.addDefault("Alts.Online-Message", "&eOnline player's alts (&aOnline&e, &7Offline&e, &cBanned&e, &4Blacklisted&e)");
        // %alts% receives an already assembled list, while %player% names whose alts it is.
        messages.addDefault("Alts.Online", "&e%player%: %alts%");

        // The 4 in both pin-length texts is fixed wording; this class never reads or checks a pin
        // length.
        messages.addDefault("SetPin.Invalid-Length", "&cThe pin length is set to 4 characters.");
        messages.addDefault("SetPin.Set", "&eYou set %player%&e's pin to &b%pin%&e.");

        messages.addDefault("Login.Invalid-Length", "&cThe pin length is set to 4 characters.");
        messages.addDefault("Login.Not-Set", "&cYou don't have a pin set, please contact an administrator.");
        messages.addDefault("Login.Invalid", "&cThis pin is invalid.");
        messages.addDefault("Login.Login", "&eYou have been logged in.");
        messages.addDefault("Login.Message", "&cYou joined on a new ip. Please use /login to authorize your account.");
        messages.addDefault("Login.Already-Logged-in", "&cYou are already logged in.");

        messages.addDefault("Ban.Banned", "&cThis player is already banned.");
        messages.addDefault("Ban.Staff", "&cYou cannot ban other staff-members.");
        // Created fills %player%, %reason% and %duration%; the Hover text below repeats duration
        // and reason without the name.
        messages.addDefault("Ban.Created", "&eYou banned %player%&e for &b%reason%&e. &o(%duration%&e&o)");
        messages.addDefault("Ban.Hover", "&aDuration: &c%duration%&a, Reason: &c%reason%");
        messages.addDefault("Ban.Overwritten", "&eOverwriting previous ban of %player%&e.");

        // Broadcast and Silent differ only in the word silently; both take %target% and
        // %executor%.
        messages.addDefault("PermBan.Broadcast", "%target%&a was banned by &4%executor%");
        messages.addDefault("PermBan.Silent", "%target%&a was &esilently &abanned by &4%executor%");
        // The \n escapes in the Java literal become real line breaks, so the stored text spans
        // several lines. Kick and Join share the same default but are separate paths.
        messages.addDefault("PermBan.Kick", "&cYou have been banned permanently from ExampleMC.\n\n&eReason &6» &f%reason%\n\n&aYou may appeal your ban in &ets.examplemc.example&a.");
        messages.addDefault("PermBan.Join", "&cYou have been banned permanently from ExampleMC.\n\n&eReason &6» &f%reason%\n\n&aYou may appeal your ban in &ets.examplemc.example&a.");

        // %duration% here is the longest allowed time rather than the one requested.
        messages.addDefault("TempBan.Max-Duration", "&cYou can only ban for %duration%.");
        messages.addDefault("TempBan.Broadcast", "%target%&a was banned by &4%executor%");
        messages.addDefault("TempBan.Silent", "%target%&a was &esilently &abanned by &4%executor%");
        // The temporary variants add %duration% and %remaining% to the permanent layout.
        messages.addDefault("TempBan.Kick", "&cYou have been banned for &e%duration% &cfrom ExampleMC.\n\n&eReason &6» &f%reason%\n&eRemaining Time &6» &f%remaining%\n\n&aYou may appeal your ban in &ets.examplemc.example&a.");
        messages.addDefault("TempBan.Join", "&cYou have been banned for &e%duration% &cfrom ExampleMC.\n\n&eReason &6» &f%reason%\n&eRemaining Time &6» &f%remaining%\n\n&aYou may appeal your ban in &ets.examplemc.example&a.");

        // Unban texts take no %duration%, since lifting a ban has only a reason.
        messages.addDefault("Unban.Not-Banned", "&cThis player is not banned.");
        messages.addDefault("Unban.Created", "&eYou unbanned %player%&e for &b%reason%&e.");
        messages.addDefault("Unban.Hover", "&aReason: &c%reason%");
        messages.addDefault("Unban.Broadcast", "%target%&a was unbanned by &4%executor%");
        messages.addDefault("Unban.Silent", "%target%&a was &esilently &aunbanned by &4%executor%");

        messages.addDefault("Mute.Muted", "&cThis player is already muted.");
        messages.addDefault("Mute.Staff", "&cYou cannot mute other staff-members.");
        messages.addDefault("Mute.Created", "&eYou muted %player%&e for &b%reason%&e. &o(%duration%&e&o)");
        messages.addDefault("Mute.Hover", "&aDuration: &c%duration%&a, Reason: &c%reason%");
        messages.addDefault("Mute.Overwritten", "&eOverwriting previous mute of %player%&e.");

        messages.addDefault("PermMute.Broadcast", "%target%&a was muted by &4%executor%");
        messages.addDefault("PermMute.Silent", "%target%&a was &esilently &amuted by &4%executor%");
        // Mute and Chat carry identical defaults as separate keys, so each can be reworded on its
        // own.
        messages.addDefault("PermMute.Mute", "&cYou have been muted &epermanently &cdue to &e%reason%&c.");
        messages.addDefault("PermMute.Chat", "&cYou have been muted &epermanently &cdue to &e%reason%&c.");

        messages.addDefault("TempMute.Max-Duration", "&cYou can only mute for %duration%.");
        messages.addDefault("TempMute.Broadcast", "%target%&a was muted by &4%executor%");
        messages.addDefault("TempMute.Silent", "%target%&a was &esilently &amuted by &4%executor%");
        // Holds three placeholders, %duration%, %reason% and %remaining%, all filled by the
        // caller.
        messages.addDefault("TempMute.Mute", "&cYou have been muted for &e%duration%&c due to &e%reason%&c. Time remaining: &e%remaining%&c.");
        messages.addDefault("TempMute.Chat", "&cYou have been muted for &e%duration%&c due to &e%reason%&c. Time remaining: &e%remaining%&c.");

        messages.addDefault("Unmute.Not-Muted", "&cThis player is not muted.");
        messages.addDefault("Unmute.Created", "&eYou unmuted %player%&e for &b%reason%&e.");
        messages.addDefault("Unmute.Hover", "&aReason: &c%reason%");
        messages.addDefault("Unmute.Broadcast", "%target%&a was unmuted by &4%executor%");
        messages.addDefault("Unmute.Silent", "%target%&a was &esilently &aunmuted by &4%executor%");

        messages.addDefault("Blacklist.Blacklisted", "&cThis player is already blacklisted.");
        messages.addDefault("Blacklist.Staff", "&cYou cannot blacklist other staff-members.");
        messages.addDefault("Blacklist.Created", "&eYou blacklisted %player%&e for &b%reason%&e.");
        messages.addDefault("Blacklist.Hover", "&aReason: &c%reason%");
        messages.addDefault("Blacklist.Broadcast", "%target%&a was blacklisted by &4%executor%");
        messages.addDefault("Blacklist.Silent", "%target%&a was &esilently &ablacklisted by &4%executor%");
        // Unlike the ban texts, the blacklist kick text has no appeal address and no time values.
        messages.addDefault("Blacklist.Kick", "&cYou have been blacklisted from ExampleMC.\n\n&eReason &6» &f%reason%\n\n&aThis type of punishment cannot be appealed.");
        messages.addDefault("Blacklist.Join", "&cYou have been blacklisted from ExampleMC.\n\n&eReason &6» &f%reason%\n\n&aThis type of punishment cannot be appealed.");

        messages.addDefault("Unblacklist.Not-Blacklisted", "&cThis player is not blacklisted.");
        messages.addDefault("Unblacklist.Created", "&eYou unblacklisted %player%&e for &b%reason%&e.");
        messages.addDefault("Unblacklist.Hover", "&aReason: &c%reason%");
        messages.addDefault("Unblacklist.Broadcast", "%target%&a was unblacklisted by &4%executor%");
        messages.addDefault("Unblacklist.Silent", "%target%&a was &esilently &aunblacklisted by &4%executor%");

        messages.addDefault("Warn.Staff", "&cYou cannot warn other staff-members.");
        messages.addDefault("Warn.Created", "&eYou warned %player%&e for &b%reason%&e.");
        messages.addDefault("Warn.Hover", "&aReason: &c%reason%");
        messages.addDefault("Warn.Broadcast", "%target%&a was warned by &4%executor%");
        messages.addDefault("Warn.Silent", "%target%&a was &esilently &awarned by &4%executor%");
        // The Warn leaf is the text for the warned player, next to Created for the sender.
        messages.addDefault("Warn.Warn", "&cYou have been warned due to &e%reason%&c.");

        messages.addDefault("Strike.Staff", "&cYou cannot warn other staff-members.");
        messages.addDefault("Strike.Created", "&eYou striked %player%&e for &b%reason%&e.");
        messages.addDefault("Strike.Hover", "&aReason: &c%reason%");
        messages.addDefault("Strike.Broadcast", "%target%&a was striked by &4%executor%");
        messages.addDefault("Strike.Silent", "%target%&a was &esilently &astriked by &4%executor%");
        messages.addDefault("Strike.Strike", "&cYou have been striked due to &e%reason%&c.");

        messages.addDefault("Kick.Staff", "&cYou cannot kick other staff-members.");
        messages.addDefault("Kick.Created", "&eYou kicked %player%&e for &b%reason%&e.");
        messages.addDefault("Kick.Hover", "&aReason: &c%reason%");
        messages.addDefault("Kick.Broadcast", "%target%&a was kicked by &4%executor%");
        messages.addDefault("Kick.Silent", "%target%&a was &esilently &akicked by &4%executor%");
        // The kick text has a reason line but no appeal line.
        messages.addDefault("Kick.Kick", "&cYou have been kicked from ExampleMC.\n\n&eReason &6» &f%reason%");

        // Saving last writes every default registered above in one pass; if the write fails, save
        // only prints the error, so the defaults remain usable in memory.
        save();
    }

    /**
     * Caches five common texts in static fields. Run it after setDefaults, because getString falls
     * back to a registered default when the file lacks a path, but returns null when there is
     * neither a file entry nor a default.
     */
    public void loadDefaults() {
        // Each value is translated once here; a later get for the same path reads and translates
        // again rather than using the field.
        NO_PERMISSIONS = CC.translate(messages.getString("No-Permissions"));
        PLAYER_ONLY = CC.translate(messages.getString("Player-Only"));
        CONSOLE_ONLY = CC.translate(messages.getString("Console-Only"));
        NOT_REGISTERED = CC.translate(messages.getString("Not-Registered"));
        NOT_ONLINE = CC.translate(messages.getString("Not-Online"));
    }

    /**
     * Writes the whole configuration, including copied defaults, to messagesFile.
     */
    public void save() {
        try {
            messages.save(messagesFile);
        } catch (IOException e) {
            // The IOException is printed and swallowed, so callers receive no sign that the write
            // failed.
            e.printStackTrace();
        }
    }

    /**
     * Looks up one path in the in-memory configuration, falling back to its registered default. It
     * passes the value through CC.translate and returns placeholders such as %player% untouched.
     */
    public String get(String path) {
        // For a path with neither a value nor a default, getString yields null, and that null goes
        // straight into CC.translate.
        return CC.translate(messages.getString(path));
    }

    /**
     * Returns the same File that save writes to and the constructor read from.
     */
    public File getMessagesFile() {
        return messagesFile;
    }

    /**
     * Returns the live configuration rather than a copy, so changes made through it are seen by
     * get and written by the next save. It is also the way to read the list stored under
     * Freeze.Message.
     */
    public FileConfiguration getMessages() {
        return messages;
    }
}
