// The start command's launcher: starts the stand-ins for what iUtils needs from outside (MongoDB as
// mongo-java-server in memory, the HTTP stand-in of OutsideServices), points the plug-in's settings
// at them, then runs the host example with the server folder. Redis is the real server, started by
// stubs/start.sh.
package stubs;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Start {

    public static void main(String[] args) throws Exception {
        File serverFolder = new File(args.length > 0 ? args[0] : "server");
        int mongoPort = Integer.getInteger("mongo.port", 27017);
        int httpPort = Integer.getInteger("http.port", 8765);

        MongoServer mongo = new MongoServer(new MemoryBackend());
        mongo.bind("127.0.0.1", mongoPort);
        OutsideServices services = new OutsideServices(httpPort, new File("stubs/data/name-history.json"));
        System.setProperty("iutils.license-server", services.getAddress() + "/license");

        File config = new File(serverFolder, "plugins/iUtils/config.yml");
        if (!config.exists()) {
            config.getParentFile().mkdirs();
            Files.write(config.toPath(), settings(services.getAddress(), mongoPort).getBytes(StandardCharsets.UTF_8));
        }
        try {
            org.bukkit.craftbukkit.Main.main(new String[]{serverFolder.getPath()});
        } finally {
            services.stop();
            mongo.shutdown();
        }
    }

    /**
     * The config.yml entries that point iUtils at this machine.
     */
    public static String settings(String httpAddress, int mongoPort) {
        return "MongoDB:\n  Host: 127.0.0.1\n  Port: " + mongoPort + "\n"
                + "Discord:\n"
                + "  Punishments-Webhook: " + httpAddress + "/api/webhooks/punishments\n"
                + "  Grants-Webhook: " + httpAddress + "/api/webhooks/grants\n"
                + "  Unpunish-Webhook: " + httpAddress + "/api/webhooks/unpunish\n"
                + "Mojang-API: " + httpAddress + "\n";
    }
}
