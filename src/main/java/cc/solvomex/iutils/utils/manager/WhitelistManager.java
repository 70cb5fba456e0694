/*
 * Holds the whitelist in whitelist.yml inside the plugin's data folder, loaded once when the
 * manager is built. The "Type" key stores a WhitelistType name, and "Whitelisted" is a list of
 * UUID strings. Every change is written to disk at once through save, which prints an IOException
 * instead of throwing it.
 */
package cc.solvomex.iutils.utils.manager;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.utils.WhitelistType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.Getter;
import org.bukkit.configuration.file.YamlConfiguration;

public class WhitelistManager {

    private IUtils instance;
    @Getter
    private File whitelistFile;
    @Getter
    private YamlConfiguration whitelist;

    public WhitelistManager(IUtils instance) {
        this.instance = instance;
        this.whitelistFile = new File(instance.getDataFolder(), "whitelist.yml");
        this.whitelist = YamlConfiguration.loadConfiguration(whitelistFile);
    }

    /**
     * Only adds "OFF" as the default Type, and copyDefaults writes it into the file on save.
     */
    public void setDefaults() {
        whitelist.options().copyDefaults(true);
        whitelist.addDefault("Type", "OFF");
        save();
    }

    public boolean isEnabled() {
        // The whitelist counts as enabled for any type other than OFF.
        return WhitelistType.getByName(whitelist.getString("Type")) != WhitelistType.OFF;
    }

    public void setType(WhitelistType type) {
        whitelist.set("Type", type.getName());
        save();
    }

    public WhitelistType getType() {
        return WhitelistType.getByName(whitelist.getString("Type"));
    }

    public boolean isWhitelisted(UUID uuid) {
        return whitelist.getStringList("Whitelisted").contains(uuid.toString());
    }

    public void setWhitelisted(UUID uuid, boolean whitelisted) {
        // Copies the list into a new ArrayList so it can be edited before it is written back under
        // the same key.
        List<String> whitelistedPlayers = new ArrayList<>(whitelist.getStringList("Whitelisted"));

        if (whitelisted) {
            whitelistedPlayers.add(uuid.toString());
        } else {
            whitelistedPlayers.remove(uuid.toString());
        }

        whitelist.set("Whitelisted", whitelistedPlayers);
        save();
    }

    public List<UUID> getWhitelistedPlayers() {
        List<UUID> whitelistedPlayers = new ArrayList<>();

        for (String whitelisted : whitelist.getStringList("Whitelisted")) {
            // UUID.fromString throws IllegalArgumentException if an entry is not a valid UUID
            // string.
            whitelistedPlayers.add(UUID.fromString(whitelisted));
        }

        return whitelistedPlayers;
    }

    public void save() {
        try {
            whitelist.save(whitelistFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
