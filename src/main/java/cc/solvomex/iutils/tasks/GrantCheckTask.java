package cc.solvomex.iutils.tasks;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.user.rank.grant.Grant;
import cc.solvomex.iutils.utils.mongodb.IMongo;

import com.mongodb.client.FindIterable;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bson.Document;
import org.bukkit.scheduler.BukkitRunnable;

public class GrantCheckTask extends BukkitRunnable {

    /**
     * Scans every player document for grants that are not removed but expired and whose rank still
     * resolves, and hands each such player to the user's grant check.
     */
    public void run() {
        if(IUtils.getInstance() == null) {
            cancel();
            return;
        }

        IUtils instance = IUtils.getInstance();

        FindIterable<Document> players = IMongo.getPlayers().find();

        for(Document document : players) {
            List<Grant> grants = new ArrayList<>();
            // Each document is expected to hold a grants array; a missing field gives null here.
            List<String> grantStrings = document.get("grants", ArrayList.class);

            grantStrings.forEach(string -> {
                Grant grant = Grant.deserialize(string);

                if(!grant.isRemoved() && grant.isExpired() && grant.getRank() != null)
                    grants.add(grant);
            });

            // checkGrants marks the lapsed grants removed, stores them and announces GRANT_EXPIRE.
            if(!grants.isEmpty())
                User.getByUUID(UUID.fromString(document.getString("uuid"))).checkGrants();
        }
    }
}
