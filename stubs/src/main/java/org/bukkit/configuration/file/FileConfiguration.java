// Stand-in for the Spigot 1.7.10 server API: only the members iUtils calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Values by dotted path ("a.b" is key b of section a), with defaults read where the file has no value.
 */
public abstract class FileConfiguration {
    protected final Map<String, Object> values = new LinkedHashMap<>();
    protected final Map<String, Object> defaults = new LinkedHashMap<>();
    private final FileConfigurationOptions options = new FileConfigurationOptions();

    public FileConfigurationOptions options() {
        return options;
    }

    public abstract String saveToString();

    public abstract void loadFromString(String contents) throws IOException;

    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        Files.write(file.toPath(), saveToString().getBytes(StandardCharsets.UTF_8));
    }

    public synchronized void addDefault(String path, Object value) {
        put(defaults, path, value);
    }

    public synchronized void set(String path, Object value) {
        put(values, path, value);
    }

    public synchronized Object get(String path) {
        Object value = find(values, path);
        return value != null ? value : find(defaults, path);
    }

    public synchronized boolean contains(String path) {
        return get(path) != null;
    }

    public synchronized boolean isSet(String path) {
        return find(values, path) != null || (options.copyDefaults() && find(defaults, path) != null);
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    /**
     * The file's value, else def (the added defaults are not read).
     */
    public synchronized String getString(String path, String def) {
        Object value = find(values, path);
        return value == null ? def : value.toString();
    }

    public int getInt(String path) {
        Object value = get(path);
        // A file value of another type, such as the text "5", gives 0 here even when a number was
        // added as default; Bukkit's getInt then returns the default's value. getLong, getDouble,
        // getBoolean and getList here fall back the same way, to 0, false or null.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public long getLong(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public double getDouble(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).doubleValue() : 0.0;
    }

    public boolean getBoolean(String path) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : false;
    }

    public List<?> getList(String path) {
        Object value = get(path);
        return value instanceof List ? (List<?>) value : null;
    }

    /**
     * The list's strings and other simple values as text; an empty list when there is none.
     */
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object element : list) {
                if (element instanceof String || element instanceof Number || element instanceof Boolean
                        || element instanceof Character) {
                    result.add(element.toString());
                }
            }
        }
        return result;
    }

    /**
     * The values, with missing defaults filled in when copyDefaults is on.
     */
    protected synchronized Map<String, Object> valuesToSave() {
        return options.copyDefaults() ? merge(values, defaults) : copy(values);
    }

    @SuppressWarnings("unchecked")
    private static Object find(Map<String, Object> root, String path) {
        String[] keys = path.split("\\.");
        Object current = root;
        for (String key : keys) {
            if (!(current instanceof Map)) {
                return null;
            }
            current = ((Map<String, Object>) current).get(key);
        }
        return current;
    }

    @SuppressWarnings("unchecked")
    private static void put(Map<String, Object> root, String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = root;
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = section.get(keys[i]);
            if (!(child instanceof Map)) {
                if (value == null) {
                    return;
                }
                child = new LinkedHashMap<String, Object>();
                section.put(keys[i], child);
            }
            section = (Map<String, Object>) child;
        }
        if (value == null) {
            section.remove(keys[keys.length - 1]);
        } else {
            section.put(keys[keys.length - 1], value);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> merge(Map<String, Object> values, Map<String, Object> defaults) {
        Map<String, Object> result = copy(values);
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            Object own = result.get(entry.getKey());
            if (own == null) {
                result.put(entry.getKey(), entry.getValue() instanceof Map
                        ? copy((Map<String, Object>) entry.getValue()) : entry.getValue());
            } else if (own instanceof Map && entry.getValue() instanceof Map) {
                result.put(entry.getKey(), merge((Map<String, Object>) own, (Map<String, Object>) entry.getValue()));
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> copy(Map<String, Object> map) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            result.put(entry.getKey(), value instanceof Map ? copy((Map<String, Object>) value) : value);
        }
        return result;
    }
}
