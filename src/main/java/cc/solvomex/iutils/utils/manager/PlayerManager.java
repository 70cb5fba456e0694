package cc.solvomex.iutils.utils.manager;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.utils.callbacks.UUIDCallback;
import cc.solvomex.iutils.utils.mongodb.IMongo;

import com.mongodb.client.model.Filters;

import java.util.UUID;
import java.util.regex.Pattern;

import org.bson.Document;

/**
 * Resolves player names to the uuids stored in the players collection.
 */
public class PlayerManager {

    private static final Pattern UUID_PATTERN =
            Pattern.compile("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$");

    private IUtils instance;

    public PlayerManager(IUtils instance) {
        this.instance = instance;
    }

    /**
     * Looks the name up ignoring case and calls back before returning, on the calling thread. The
     * callback gets null when no stored player has that name.
     */
    public void getUUID(String name, UUIDCallback callback) {
        UUID uuid = null;

        if (name != null && !name.isEmpty()) {
            // The name is quoted, so characters such as '.' or '|' match only themselves.
            Document document = IMongo.getPlayers()
                    .find(Filters.regex("name", "^" + Pattern.quote(name) + "$", "i"))
                    .first();

            if (document != null && isUUID(document.getString("uuid"))) {
                uuid = UUID.fromString(document.getString("uuid"));
            }
        }

        callback.onQueryDone(uuid);
    }

    /**
     * True only for the canonical 36-character form. null and the stored text "null" are false.
     */
    public static boolean isUUID(String text) {
        return text != null && UUID_PATTERN.matcher(text).matches();
    }
}
