/*
 * Lists a target user's rank grants as paged buttons in the reverse of the order the user stores
 * them, with a fixed "Add Grant" button on every page. Removed or expired grants render grey (ink
 * sack damage 8); live ones render with damage 10. Clicking a live grant that is not the default
 * rank checks rank weights, then starts a REMOVE grant procedure waiting for a reason and closes
 * the inventory. The add button starts an ADD procedure waiting for a rank and hands it to
 * SetRankMenu.
 */
package cc.solvomex.iutils.menu;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.user.rank.grant.Grant;
import cc.solvomex.iutils.user.rank.grant.procedure.GrantProcedure;
import cc.solvomex.iutils.user.rank.grant.procedure.GrantProcedureStage;
import cc.solvomex.iutils.user.rank.grant.procedure.GrantProcedureType;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.IConfig;
import cc.solvomex.iutils.utils.ItemBuilder;
import cc.solvomex.iutils.utils.menu.Button;
import cc.solvomex.iutils.utils.menu.Menu;
import cc.solvomex.iutils.utils.menu.page.PagedMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

public class GrantsMenu extends PagedMenu {

  /**
   * The user whose grants are listed; also used for the weight check on removal and in the titles.
   */
  private User target;

  public GrantsMenu(User target) {
    this.target = target;
  }

  public Map<Integer, Button> getAllPagesButtons(Player player) {
    Map<Integer, Button> buttons  = new HashMap<>();
    // Reverses a copy so the user's own grant list keeps its order.
    List<Grant>          reversed = new ArrayList<>(this.target.getGrants());
    Collections.reverse(reversed);
    // The index becomes the paged slot key. For grants [A, B, C], C goes to slot 0 and A to slot
    // 2.
    for (int i = 0; i < reversed.size(); i++) {
      Grant  grant  = reversed.get(i);
      Button button = new Button() {
        public ItemStack getItem(Player player) {
          // Checked before the default-rank case, so a removed or expired default grant still
          // shows grey with its removal details.
          if (grant.isRemoved() || grant.isExpired()) {
            return new ItemBuilder(Material.INK_SACK, (short) 8)
                .setDisplayName(grant.getRank().getColoredName())
                .setLore(
                    CC.MENU_BAR,
                    Menu.MAIN_COLOR + "Added By" + Menu.SEPARATOR + Menu.SECOND_COLOR + grant.getAddedBy(),
                    Menu.MAIN_COLOR + "Added At" + Menu.SEPARATOR + Menu.SECOND_COLOR + grant.getAddedDate(),
                    Menu.MAIN_COLOR + "Added Reason" + Menu.SEPARATOR + Menu.SECOND_COLOR + grant.getAddedReason(),
                    CC.MENU_BAR,
                    Menu.MAIN_COLOR + "Removed By" + Menu.SEPARATOR + Menu.SECOND_COLOR + grant.getRemovedBy(),
                    Menu.MAIN_COLOR + "Removed At" + Menu.SEPARATOR + Menu.SECOND_COLOR + grant.getRemovedDate(),
                    Menu.MAIN_COLOR + "Removed Reason" + Menu.SEPARATOR + Menu.SECOND_COLOR + grant.getRemovedReason(),
                    CC.MENU_BAR
                ).build();
          }
          // Default-rank grants get the same lore as other live grants but no click hint, matching
          // click(), which ignores them.
          if (grant.getRank().isDefaultRank()) return new ItemBuilder(Material.INK_SACK, (short) 10)
              .setDisplayName(grant.getRank().getColoredName())
              .setLore(
                  CC.MENU_BAR,
                  Menu.MAIN_COLOR + "Added By" + Menu.SEPARATOR + Menu.SECOND_COLOR + grant.getAddedBy(),
                  Menu.MAIN_COLOR + "Added At" + Menu.SEPARATOR + Menu.SECOND_COLOR + grant.getAddedDate(),
                  Menu.MAIN_COLOR + "Added Reason" + Menu.SEPARATOR + Menu.SECOND_COLOR + grant.getAddedReason(),
                  Menu.MAIN_COLOR + "Duration" + Menu.SEPARATOR + Menu.SECOND_COLOR + grant.getDurationString(),
                  Menu.MAIN_COLOR + "Remaining" + Menu.SEPARATOR + Menu.SECOND_COLOR + grant.getRemainingTime(),
                  CC.MENU_BAR
              ).build();
          return new ItemBuilder(Material.INK_SACK, (short) 10)
              .setDisplayName(grant.getRank().getColoredName())
              .setLore(
                  CC.MENU_BAR,
                  Menu.MAIN_COLOR + "Added By" + Menu.SEPARATOR + Menu.SECOND_COLOR + grant.getAddedBy(),
                  Menu.MAIN_COLOR + "Added At" + Menu.SEPARATOR + Menu.SECOND_COLOR + grant.getAddedDate(),
                  Menu.MAIN_COLOR + "Added Reason" + Menu.SEPARATOR + Menu.SECOND_COLOR + grant.getAddedReason(),
                  Menu.MAIN_COLOR + "Duration" + Menu.SEPARATOR + Menu.SECOND_COLOR + grant.getDurationString(),
                  Menu.MAIN_COLOR + "Remaining" + Menu.SEPARATOR + Menu.SECOND_COLOR + grant.getRemainingTime(),
                  CC.MENU_BAR,
                  Menu.MAIN_COLOR + "Click to remove this grant.",
                  CC.MENU_BAR
              ).build();
        }

        public void click(Player player, int slot, ClickType clickType, int hotbarSlot) {
          // Default-rank grants and grants that are no longer active cannot be removed from here.
          if (grant.getRank().isDefaultRank()) return;
          if (grant.isRemoved() || grant.isExpired()) return;
          User user = User.getByPlayer(player);
          // Clickers at or above OWNER_WEIGHT skip both weight checks.
          if (user.getRank().getWeight() < IConfig.OWNER_WEIGHT) {
            // The comparison is not strict, so equal weight is refused. A clicker of weight 50
            // cannot remove a grant of a weight 50 rank.
            if (user.getRank().getWeight() <= grant.getRank().getWeight()) {
              player.sendMessage(IUtils.getInstance().getIMessages().get("Grant.Lower-Weight.Rank.Remove"));
              return;
            }
            // The clicker must also outrank the target's current rank, not just the rank on this
            // grant.
            if (user.getRank().getWeight() <= target.getRank().getWeight()) {
              player.sendMessage(IUtils.getInstance().getIMessages().get("Grant.Lower-Weight.Player"));
              return;
            }
          }
          // The grant to remove is attached right after creation, so the procedure knows which
          // grant the reason applies to.
          GrantProcedure procedure = new GrantProcedure(player, target, GrantProcedureStage.AWAITING_REASON, GrantProcedureType.REMOVE);
          procedure.setGrant(grant);
          player.sendMessage(IUtils.getInstance().getIMessages().get("Grant.Awaiting-Reason"));
          player.closeInventory();
        }
      };
      buttons.put(i, button);
    }
    return buttons;
  }

  /**
   * Slot 4 of the shared bar is the only global button.
   */
  public Map<Integer, Button> getGlobalButtons(Player player) {
    Map<Integer, Button> buttons = new HashMap<>();
    buttons.put(4, new Button() {
      public ItemStack getItem(Player player) {
        return new ItemBuilder(Material.WOOL, (short) 5)
            .setDisplayName(Menu.ACCENT_COLOR + "Add Grant")
            .setLore(
                CC.MENU_BAR,
                Menu.MAIN_COLOR + "Click to grant " + target.getColoredName() + Menu.MAIN_COLOR + " a rank.",
                CC.MENU_BAR
            ).build();
      }

      public void click(Player player, int slot, ClickType clickType, int hotbarSlot) {
        // Starts at the rank-choosing stage; SetRankMenu receives the procedure to continue it.
        GrantProcedure procedure = new GrantProcedure(player, target, GrantProcedureStage.AWAITING_RANK, GrantProcedureType.ADD);
        new SetRankMenu(IUtils.getInstance(), procedure).openMenu(player);
      }
    });
    return buttons;
  }

  public String getRawTitle(Player player) {
    return "Grants: " + this.target.getColoredName();
  }
}
