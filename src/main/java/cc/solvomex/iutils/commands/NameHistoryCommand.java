/*
 * Handles a command that takes one player name and prints that account's past names. The name is
 * first turned into a UUID through the player manager's callback. Then an asynchronous scheduler
 * task fetches the history from the configured Mojang API base URL and prints each name, with its
 * change date when the entry has one. Chat bars frame the output. If fetching or parsing fails,
 * the list ends with a red error line, and the closing bar is still printed.
 */
package cc.solvomex.iutils.commands;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.IConfig;
import cc.solvomex.iutils.utils.IMessages;
import cc.solvomex.iutils.utils.TimeUtils;
import cc.solvomex.iutils.utils.command.CommandInfo;
import cc.solvomex.iutils.utils.command.CommandWrapper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

@CommandInfo(names = {"namehistory", "namehist"})
public class NameHistoryCommand extends CommandWrapper {

    private final IUtils instance;

    public NameHistoryCommand(IUtils instance) {
        super(instance);
        this.instance = instance;
    }

    @Override
    public void execute(CommandSender sender, Command command, String label, String[] args) {
        String usage = CC.createUsage(label, "<player>");
        // Exactly one argument is accepted; any other count just prints the usage line.
        if (args.length != 1) {
            sender.sendMessage(usage);
            return;
        }
        // The lookup answers through a callback, so all further work happens inside it; a null
        // UUID is reported as not registered.
        instance.getPlayerManager().getUUID(args[0], uuid -> {
            if (uuid == null) {
                sender.sendMessage(IMessages.NOT_REGISTERED);
                return;
            }
            // The HTTP request and its reading run on an asynchronous task rather than the main
            // server thread, and the messages are sent from that task.
            Bukkit.getScheduler().runTaskAsynchronously(instance, () -> {
                User user = User.getByUUID(uuid);
                sender.sendMessage(CC.SMALL_CHAT_BAR);
                sender.sendMessage(IConfig.ACCENT_COLOR + CC.BOLD + "Name History " + user.getName());
                InputStream inputStream = null;
                try {
                    // The base URL comes from the "Mojang-API" config key, with the public Mojang
                    // host as default, and the dashes are stripped from the UUID, so a UUID such
                    // as 123e4567-e89b-... becomes 123e4567e89b... in /user/profiles/<id>/names.
                    URL url = new URL(instance.getIConfig().getConfig().getString("Mojang-API", "https://api.mojang.com") + "/user/profiles/" + user.getUuid().toString().replaceAll("-", "") + "/names");
                    inputStream = url.openStream();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                    StringBuilder sb = new StringBuilder();
                    int cp;
                    // Reads one char at a time until read() returns -1 at end of stream,
                    // collecting the whole body before it is parsed.
                    while ((cp = rd.read()) != -1) {
                        sb.append((char) cp);
                    }
                    String jsonText = sb.toString();
                    JsonElement response = new JsonParser().parse(jsonText);
                    // The body must be a JSON array of objects; anything else, or an entry without
                    // "name", throws and falls into the catch below.
                    for (JsonElement jsonElement : response.getAsJsonArray()) {
                        JsonObject entry = jsonElement.getAsJsonObject();
                        // Entries that carry "changedToAt" get that long value formatted by
                        // TimeUtils as a date; entries without it print only the name.
                        if (entry.has("changedToAt")) {
                            sender.sendMessage(" " + IConfig.ARROW + " " + IConfig.MAIN_COLOR + entry.get("name").getAsString() + IConfig.SECOND_COLOR + " (" + TimeUtils.formatDate(entry.get("changedToAt").getAsLong()) + ")");
                        } else {
                            sender.sendMessage(" " + IConfig.ARROW + " " + IConfig.MAIN_COLOR + entry.get("name").getAsString());
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    sender.sendMessage(CC.RED + "Could not load the name history.");
                } finally {
                    // inputStream stays null if the URL or openStream failed, so it is closed only
                    // when it was actually opened.
                    if(inputStream != null) {
                        try {
                            inputStream.close();
                        } catch(IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                sender.sendMessage(CC.SMALL_CHAT_BAR);
            });
        });
    }
}
