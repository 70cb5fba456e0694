// Stand-in for the Spigot 1.7.10 server API: only the members iUtils calls.
package org.bukkit.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * The name, main class and version from a plugin.yml.
 */
public class PluginDescriptionFile {
    private final String name;
    private final String main;
    private final String version;

    public PluginDescriptionFile(String name, String version, String main) {
        this.name = name;
        this.version = version;
        this.main = main;
    }

    /**
     * Bad YAML and a missing name or main class come out here as IOException, where Bukkit throws
     * InvalidDescriptionException; a missing version gives an empty string here, where Bukkit
     * rejects the file.
     */
    public PluginDescriptionFile(InputStream stream) throws IOException {
        Object loaded;
        try {
            loaded = new Yaml().load(stream);
        } catch (RuntimeException e) {
            throw new IOException("Invalid plugin.yml: " + e.getMessage(), e);
        }
        if (!(loaded instanceof Map)) {
            throw new IOException("Invalid plugin.yml");
        }
        Map<?, ?> map = (Map<?, ?>) loaded;
        if (map.get("name") == null || map.get("main") == null) {
            throw new IOException("plugin.yml needs a name and a main class");
        }
        this.name = map.get("name").toString();
        this.main = map.get("main").toString();
        this.version = map.get("version") == null ? "" : map.get("version").toString();
    }

    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    public String getVersion() {
        return version;
    }

    public String getFullName() {
        return name + " v" + version;
    }
}
