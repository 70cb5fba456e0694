/*
 * Builds one webhook message from an optional username and a list of embeds, then posts it as
 * UTF-8 JSON over HTTP. Callers set the username, add embeds filled through chained setters, and
 * then call execute(). execute() turns each embed into JSON through its private toJson and sends a
 * single POST. Nothing is cleared after sending, so calling execute() again resends the same
 * embeds. Every failure reaches the caller as an IOException.
 */
package cc.solvomex.iutils.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * One webhook post: a username and a list of embeds, sent as JSON by execute().
 */
public class DiscordWebhook {

    private final String url;
    private String username;
    /**
     * Embeds go into the JSON array in the order they were added.
     */
    private final List<EmbedObject> embeds = new ArrayList<>();

    public DiscordWebhook(String url) {
        this.url = url;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void addEmbed(EmbedObject embed) {
        embeds.add(embed);
    }

    /**
     * Posts the webhook. Throws IOException when the address cannot be reached or the answer is
     * not a 2xx code.
     */
    public void execute() throws IOException {
        JsonObject json = new JsonObject();
        // A null username leaves the key out of the JSON entirely rather than sending a JSON null.
        if (username != null) {
            json.addProperty("username", username);
        }
        JsonArray embedArray = new JsonArray();
        for (EmbedObject embed : embeds) {
            embedArray.add(embed.toJson());
        }
        // The "embeds" key is written even when no embed was added, as an empty array.
        json.add("embeds", embedArray);

        // The body is encoded to bytes before the connection opens, so the UTF-8 byte count is
        // fixed up front; for example, "é" takes two bytes.
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            // Each timeout is 10 seconds, so a host that stalls blocks the calling thread for that
            // long at each stage before an exception is thrown.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Output must be enabled before getOutputStream() is called, or no request body can be
            // written.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("User-Agent", "iUtils-Webhook");

            try (OutputStream output = connection.getOutputStream()) {
                output.write(body);
            }

            int code = connection.getResponseCode();
            // Only codes 200 to 299 count as success; for example, 204 passes and 429 throws.
            if (code < 200 || code > 299) {
                throw new IOException("Webhook answered with HTTP " + code);
            }

            // The response body is read to its end and discarded; its content is never used.
            try (InputStream input = connection.getInputStream()) {
                input.readAllBytes();
            }
        } finally {
            // Runs in finally, so the connection is released even when the status check throws.
            connection.disconnect();
        }
    }

    /**
     * Holds one embed. Each setter returns this so that calls can be chained, and nothing is
     * turned into JSON before toJson.
     */
    public static class EmbedObject {

        private String authorName;
        private String authorUrl;
        private String authorIconUrl;
        private String footerText;
        private String footerIconUrl;
        private Color color;
        /**
         * Fields are stored as finished JsonObjects in the order they were added.
         */
        private final List<JsonObject> fields = new ArrayList<>();

        public EmbedObject setAuthor(String name, String url, String iconUrl) {
            this.authorName = name;
            this.authorUrl = url;
            this.authorIconUrl = iconUrl;
            return this;
        }

        public EmbedObject setFooter(String text, String iconUrl) {
            this.footerText = text;
            this.footerIconUrl = iconUrl;
            return this;
        }

        public EmbedObject setColor(Color color) {
            this.color = color;
            return this;
        }

        public EmbedObject addField(String name, String value, boolean inline) {
            JsonObject field = new JsonObject();
            field.addProperty("name", name);
            field.addProperty("value", value);
            field.addProperty("inline", inline);
            fields.add(field);
            return this;
        }

        private JsonObject toJson() {
            JsonObject json = new JsonObject();

            // The author URL and icon are only written inside an author block, so setting them
            // with a null name drops all three.
            if (authorName != null) {
                JsonObject author = new JsonObject();
                author.addProperty("name", authorName);
                if (authorUrl != null) {
                    author.addProperty("url", authorUrl);
                }
                if (authorIconUrl != null) {
                    author.addProperty("icon_url", authorIconUrl);
                }
                json.add("author", author);
            }

            // Like the author block, a null footer text also drops the footer icon.
            if (footerText != null) {
                JsonObject footer = new JsonObject();
                footer.addProperty("text", footerText);
                if (footerIconUrl != null) {
                    footer.addProperty("icon_url", footerIconUrl);
                }
                json.add("footer", footer);
            }

            // getRGB() carries alpha in its top byte, which the mask removes; for example,
            // Color(255, 128, 0) gives 0xFFFF8000, which is sent as 0xFF8000, or 16744448.
            if (color != null) {
                // Discord takes the colour as one RGB integer.
                json.addProperty("color", color.getRGB() & 0xFFFFFF);
            }

            JsonArray fieldArray = new JsonArray();
            fields.forEach(fieldArray::add);
            json.add("fields", fieldArray);
            return json;
        }
    }
}
