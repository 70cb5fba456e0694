/*
 * Keeps player reports in the reports collection and turns them into skull items for a menu.
 * addReport gives each new report the next id, removeReport deletes every report against a target,
 * and getItems reads the ids through getReports, then loads each report by id to build its item. A
 * lower-cased target name is stored next to the original, but removal matches the original name
 * exactly.
 */
package cc.solvomex.iutils.utils.manager.report;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.SkullBuilder;
import cc.solvomex.iutils.utils.menu.Menu;
import cc.solvomex.iutils.utils.mongodb.IMongo;

import static com.mongodb.client.model.Filters.eq;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bson.Document;
import org.bukkit.inventory.ItemStack;

public class ReportManager {

    private IUtils instance;

    public ReportManager(IUtils instance) {
        this.instance = instance;
    }

    /**
     * Stores the names and UUIDs of both the reported player and the reporter, with each UUID
     * written as a string.
     */
    public void addReport(String targetName, UUID targetUUID, String playerName, UUID playerUUID, String server, String reason) {
        // The id is the highest stored id plus one, so it stays free after a removal. With reports
        // 1, 3 and 4 stored, the new one gets 5.
        int id = getReports().stream().max(Integer::compare).orElse(0) + 1;

        Document document = new Document("id", id);
        document.append("targetName", targetName);
        document.append("targetNameLowerCase", targetName.toLowerCase());
        document.append("targetUUID", targetUUID.toString());
        document.append("playerName", playerName);
        document.append("playerUUID", playerUUID.toString());
        document.append("server", server);
        document.append("reason", reason);

        IMongo.getReports().insertOne(document);
    }

    /**
     * Matches targetName exactly, so a name in different case finds nothing; each match is deleted
     * one at a time with the document itself as the filter.
     */
    public void removeReport(String targetName) {
        for (Document document : IMongo.getReports().find(eq("targetName", targetName))) {
            IMongo.getReports().deleteOne(document);
        }
    }

    /**
     * Collects the id of every stored report in the order the query returns them; an empty
     * collection gives an empty list, which makes addReport start at id 1.
     */
    public List<Integer> getReports() {
        List<Integer> list = new ArrayList<>();

        for (Document document : IMongo.getReports().find()) {
            list.add(document.getInteger("id"));
        }

        return list;
    }

    public List<ItemStack> getItems() {
        List<ItemStack> list = new ArrayList<>();

        for (int report : getReports()) {
            // Each id is looked up again, and a report deleted since getReports ran is skipped by
            // the null check below.
            Document document = IMongo.getReports().find(eq("id", report)).first();
            if (document == null) continue;

            String targetName = document.getString("targetName");
            String reason = document.getString("reason");
            String playerName = document.getString("playerName");
            String server = document.getString("server");

            // The lore shows reason, reporter and server between menu bars, followed by the left
            // and right click hints.
            ItemStack item = new SkullBuilder((short) 3)
                    .setSkullOwner(targetName)
                    .setDisplayName(Menu.ACCENT_COLOR + targetName)
                    .setLore(

                            CC.MENU_BAR,
                            Menu.MAIN_COLOR + "Reason" + Menu.SEPARATOR + Menu.SECOND_COLOR + reason,
                            Menu.MAIN_COLOR + "Reporter" + Menu.SEPARATOR + Menu.SECOND_COLOR + playerName,
                            Menu.MAIN_COLOR + "Server" + Menu.SEPARATOR + Menu.SECOND_COLOR + server,
                            CC.MENU_BAR,
                            Menu.SECOND_COLOR + "Left Click " + Menu.MAIN_COLOR + "to accept this report.",
                            Menu.SECOND_COLOR + "Right Click " + Menu.MAIN_COLOR + "to deny this report.",
                            CC.MENU_BAR
                    )
                    .build();

            list.add(item);
        }

        return list;
    }
}
