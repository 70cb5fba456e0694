// Stand-in for the three outside services iUtils calls and that can't be had here: the plug-in's
// licence server (always refuses), Discord's webhooks (records and prints each post) and Mojang's
// name-history API (answers from stubs/data/name-history.json).
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OutsideServices {

    private final HttpServer server;
    private final JsonObject profiles;
    private final List<JsonObject> webhookPosts = new CopyOnWriteArrayList<>();

    public OutsideServices(int port, File profilesFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(profilesFile.toPath(), StandardCharsets.UTF_8)) {
            profiles = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/license", this::license);
        server.createContext("/api/webhooks/", this::webhook);
        server.createContext("/user/profiles/", this::names);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getAddress() {
        return "http://127.0.0.1:" + getPort();
    }

    public List<JsonObject> getWebhookPosts() {
        return webhookPosts;
    }

    public void stop() {
        server.stop(0);
    }

    private void license(HttpExchange exchange) throws IOException {
        System.out.println("[LICENCE] refused " + exchange.getRequestURI().getQuery());
        answer(exchange, 403, "refused");
    }

    /**
     * Any path under /api/webhooks/ is taken with no id or token checked, unlike Discord, which
     * needs /api/webhooks/{id}/{token}; a body that is not a JSON object throws here instead of
     * getting Discord's 400 answer.
     */
    private void webhook(HttpExchange exchange) throws IOException {
        JsonObject post = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        post.addProperty("path", exchange.getRequestURI().getPath());
        webhookPosts.add(post);
        StringBuilder line = new StringBuilder("[WEBHOOK] " + post.get("path").getAsString());
        if (post.has("embeds")) {
            for (JsonElement element : post.getAsJsonArray("embeds")) {
                JsonObject embed = element.getAsJsonObject();
                if (embed.has("author")) line.append(" ").append(embed.getAsJsonObject("author").get("name").getAsString());
                if (embed.has("fields")) {
                    for (JsonElement field : embed.getAsJsonArray("fields")) {
                        JsonObject object = field.getAsJsonObject();
                        line.append(" | ").append(object.get("name").getAsString()).append(": ").append(object.get("value").getAsString());
                    }
                }
                if (embed.has("footer")) line.append(" | by ").append(embed.getAsJsonObject("footer").get("text").getAsString());
            }
        }
        System.out.println(line);
        // The answer is always 204 with no body, even for ?wait=true, where Discord answers 200
        // with the created message.
        answer(exchange, 204, null);
    }

    private void names(HttpExchange exchange) throws IOException {
        // /user/profiles/<uuid without dashes>/names
        String[] parts = exchange.getRequestURI().getPath().split("/");
        JsonArray names = parts.length == 5 && profiles.has(parts[3]) ? profiles.getAsJsonArray(parts[3]) : null;
        if (names == null) {
            answer(exchange, 204, null);
        } else {
            answer(exchange, 200, names.toString());
        }
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
