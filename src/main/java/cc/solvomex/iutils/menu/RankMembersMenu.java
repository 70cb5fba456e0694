/*
 * Lists every stored player whose rankName matches this rank, as paged head buttons. Duration and
 * remaining-time text are built from each player document once per call, keyed by name. Clicking a
 * head runs "grant <name>" as the clicking player.
 */
package cc.solvomex.iutils.menu;

import cc.solvomex.iutils.user.rank.Rank;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.IConfig;
import cc.solvomex.iutils.utils.SkullBuilder;
import cc.solvomex.iutils.utils.menu.Button;
import cc.solvomex.iutils.utils.menu.page.PagedMenu;
import cc.solvomex.iutils.utils.mongodb.IMongo;

import com.mongodb.client.FindIterable;
import com.mongodb.client.model.Filters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.time.DurationFormatUtils;
import org.bson.Document;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

public class RankMembersMenu extends PagedMenu {

  private Rank rank;

  public RankMembersMenu(Rank rank) {
    this.rank = rank;
  }

  public Map<Integer, Button> getAllPagesButtons(Player player) {
    Map<Integer, Button>  buttons = new HashMap<>();
    Map<String, String>   durations = new HashMap<>();
    Map<String, String>   remainingTimes = new HashMap<>();
    List<String>          names = new ArrayList<>();

    // Queries the players collection each time the page buttons are built, so the list reflects
    // the database at that moment.
    FindIterable<Document> documents = IMongo.getPlayers().find(Filters.eq("rankName", this.rank.getName()));
    for (Document document : documents) {
      String name = document.getString("name");
      // These are read as Long and compared with -1, which unboxes them; -1 in rankDuration is
      // treated as permanent.
      Long duration = document.getLong("rankDuration");
      Long addedAt = document.getLong("rankAddedAt");

      names.add(name);
      // formatDurationWords turns milliseconds into words, for example 86400000 into "1 day". If
      // two documents share a name, the later one overwrites both maps but the name is listed
      // twice.
      durations.put(name, (duration == -1 ? "Permanent" : DurationFormatUtils.formatDurationWords(duration, true, true)));
      // Remaining is end time minus now. A one-hour rank added 30 minutes ago gives 3600000 -
      // 1800000 = 1800000 ms, shown as "30 minutes".
      remainingTimes.put(name, (duration == -1 ? "Permanent" : DurationFormatUtils.formatDurationWords(addedAt + duration - System.currentTimeMillis(), true, true)));
    }

    // Slot keys follow the order the query returned the documents.
    for (int i = 0; i < names.size(); i++) {
      String targetName = names.get(i);
      Button button = new Button() {
        public ItemStack getItem(Player player) {
          return new SkullBuilder((short) 3)
              .setDisplayName(rank.getColor() + targetName)
              .setSkullOwner(targetName)
              .setLore(
                  CC.MENU_BAR,
                  IConfig.MAIN_COLOR + "Duration " + IConfig.ARROW + IConfig.SECOND_COLOR + " " + durations.get(targetName),
                  IConfig.MAIN_COLOR + "Remaining " + IConfig.ARROW + IConfig.SECOND_COLOR + " " + remainingTimes.get(targetName),
                  CC.MENU_BAR,
                  IConfig.MAIN_COLOR + "Click to change " + rank.getColor() + targetName + IConfig.MAIN_COLOR + "'s rank.",
                  CC.MENU_BAR
              ).build();
        }

        public void click(Player player, int slot, ClickType clickType, int hotbarSlot) {
          // Runs as the clicking player, so that player's own permissions for the grant command
          // apply.
          Bukkit.dispatchCommand(player, "grant " + targetName);
        }
      };
      buttons.put(i, button);
    }

    return buttons;
  }

  public boolean usePlaceholder() {
    return true;
  }

  public String getRawTitle(Player player) {
    return "Members: " + this.rank.getColoredName();
  }
}
