package cc.solvomex.iutils.utils;

import cc.solvomex.iutils.IUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The licence check. It runs before config.yml is loaded, so the licence server's address is the
 * system property "iutils.license-server", and the key is read from config.yml's License entry when
 * the file holds one.
 */
public class KillSwitch {

    public static final String LICENSE_SERVER = System.getProperty("iutils.license-server", "http://localhost:8765/license");

    /**
     * True only when the licence server accepts this copy. No answer means no start.
     */
    public static boolean isAllowed() {
        IUtils instance = IUtils.getInstance();
        String key = "";
        File configFile = new File(instance.getDataFolder(), "config.yml");
        if (configFile.exists()) {
            String license = YamlConfiguration.loadConfiguration(configFile).getString("License");
            if (license != null) key = license;
        }

        try {
            URL url = new URL(LICENSE_SERVER + "?key=" + URLEncoder.encode(key, "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (connection.getResponseCode() == 200) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                    if ("valid".equals(reader.readLine())) return true;
                }
            }
            instance.getLogger().warning("The licence server refused this copy, so iUtils does not start.");
        } catch (Exception e) {
            instance.getLogger().warning("The licence server did not answer (" + e.getMessage() + "), so iUtils does not start.");
        }
        return false;
    }
}
