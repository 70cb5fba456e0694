package cc.solvomex.iutils.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.UUID;

/**
 * Builds a JsonObject one property at a time. UUIDs are stored as their string form.
 */
public class JsonBuilder {

    private final JsonObject json = new JsonObject();

    public JsonBuilder add(String key, Object value) {
        json.add(key, toElement(value));
        return this;
    }

    public JsonObject build() {
        return json;
    }

    public String buildString() {
        return json.toString();
    }

    private static JsonElement toElement(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof JsonElement) {
            return (JsonElement) value;
        }
        if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        }
        if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        if (value instanceof Character) {
            return new JsonPrimitive((Character) value);
        }
        // Strings, UUIDs and anything else are stored as text.
        return new JsonPrimitive(value.toString());
    }
}
