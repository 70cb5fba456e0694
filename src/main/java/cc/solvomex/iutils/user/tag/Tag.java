/*
 * Caches tag records from the MongoDB tags collection in a static list, each with a name and a raw
 * tag string. Constructing a Tag looks it up by lowercased name, inserts a document with an empty
 * tag if none exists, and adds itself to the cache in both cases. getByName searches the cache
 * case-insensitively and only constructs on a miss, so it acts as lookup-or-create. save and
 * delete write to the database and then rebuild the whole cache.
 */
package cc.solvomex.iutils.user.tag;

import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.mongodb.IMongo;

import com.mongodb.client.model.Filters;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bson.Document;

public class Tag {

    private String name;
    private String tag;

    private static List<Tag> tags = new ArrayList<>();

    public Tag(String name) {
        this.name = name;

        // Calling the constructor directly instead of through getByName adds a cache entry even
        // when the name is already cached.
        this.load();
    }

    public void load() {
        // Matching on nameLowerCase makes the lookup case-insensitive. The stored name then
        // replaces the given one, so getByName("vip") for a stored "VIP" yields the name "VIP".
        Document document = IMongo.getTags().find(Filters.eq("nameLowerCase", name.toLowerCase())).first();

        if(document != null) {
            this.name = document.getString("name");
            this.tag = document.getString("tag");

            tags.add(this);
        }else {
            // An unknown name is persisted immediately with an empty tag, so any lookup miss
            // creates a record.
            document = new Document("name", name);
            document.append("nameLowerCase", name.toLowerCase());
            document.append("tag", "");

            IMongo.getTags().insertOne(document);
            this.tag = "";

            tags.add(this);
        }
    }

    public void save() {
        Document document = new Document("name", name);
        document.append("nameLowerCase", name.toLowerCase());
        document.append("tag", tag);

        // Matches on the exact name field, not nameLowerCase. The name is safe to match because it
        // came from the stored document when this tag was loaded.
        IMongo.getTags().findOneAndReplace(Filters.eq("name", name), document);
        refreshTagCache();
    }

    public void delete() {
        // Scans every player document and clears the tag of each user whose "tag" field equals
        // this name, ignoring case. It then saves that user before the tag itself is removed.
        for (Document document : IMongo.getPlayers().find()) {
            if(document.getString("tag") != null) {
                if(document.getString("tag").equalsIgnoreCase(name)) {
                    User user = User.getByUUID(UUID.fromString(document.getString("uuid")));

                    user.setTag(null);
                    user.save();
                }
            }
        }

        IMongo.getTags().findOneAndDelete(Filters.eq("name", name));
        refreshTagCache();
    }

    public static void refreshTagCache() {
        // The list is emptied first, so each getByName below misses and reconstructs the tag,
        // costing one extra query per stored tag.
        tags = new ArrayList<>();
        for (Document document : IMongo.getTags().find()) {
            getByName(document.getString("name"));
        }
    }

    public static Tag getByName(String name) {
        for (Tag tag : tags) {
            if(tag.getName().equalsIgnoreCase(name)) return tag;
        }

        return new Tag(name);
    }

    /**
     * Checks only the cache. Unlike getByName, it never queries the database or creates a tag.
     */
    public static boolean doesTagExist(String name) {
        List<String> tagNames = new ArrayList<>();
        tags.forEach(tag -> tagNames.add(tag.getName().toLowerCase()));

        return tagNames.contains(name.toLowerCase());
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        // The translated form is returned, while the raw string is what save writes.
        return CC.translate(tag);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public static List<Tag> getTags() {
        return tags;
    }

}
