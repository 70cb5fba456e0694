// Stand-in for the Spigot 1.7.10 server API: only the members iUtils calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * A configuration read from and written to YAML.
 */
public class YamlConfiguration extends FileConfiguration {

    @Override
    public String saveToString() {
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumperOptions.setIndent(2);
        dumperOptions.setAllowUnicode(true);
        Map<String, Object> data = valuesToSave();
        return data.isEmpty() ? "" : new Yaml(dumperOptions).dump(data);
    }

    @Override
    public synchronized void loadFromString(String contents) throws IOException {
        Object loaded;
        try {
            loaded = new Yaml().load(contents);
        } catch (RuntimeException e) {
            // Bad YAML comes out as an IOException in this stub, whereas Bukkit's loadFromString
            // throws InvalidConfigurationException.
            throw new IOException("Invalid YAML: " + e.getMessage(), e);
        }
        values.clear();
        if (loaded instanceof Map) {
            values.putAll(toSection((Map<?, ?>) loaded));
        } else if (loaded != null) {
            throw new IOException("Top level is not a map");
        }
    }

    private static Map<String, Object> toSection(Map<?, ?> map) {
        Map<String, Object> section = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            section.put(String.valueOf(entry.getKey()), value instanceof Map ? toSection((Map<?, ?>) value) : value);
        }
        return section;
    }

    /**
     * The file's values; empty when the file is missing, and also (with a printed error) when it can't be read.
     */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.exists()) {
            return config;
        }
        try {
            config.loadFromString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Here a load failure is only printed to standard output, whereas Bukkit logs it at
            // SEVERE through its logger.
            System.out.println("[CONSOLE] Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }
}
