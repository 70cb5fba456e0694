/*
 * Paged list of a target's mutes. Slot keys are indexes into getMutes(), except that an active
 * mute takes slot 0 and, when clicked, is lifted with "Console" as executor. Past mutes render
 * grey with their unmute details and do nothing on click.
 */
package cc.solvomex.iutils.menu;

import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.user.punishments.Mute;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.ItemBuilder;
import cc.solvomex.iutils.utils.menu.Button;
import cc.solvomex.iutils.utils.menu.Menu;
import cc.solvomex.iutils.utils.menu.buttons.BackButton;
import cc.solvomex.iutils.utils.menu.page.PagedMenu;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

public class MuteHistoryMenu extends PagedMenu {

  /**
   * The user whose mutes are listed and who is unmuted by the slot 0 button.
   */
  private User target;

  public MuteHistoryMenu(User target) {
    this.target = target;
  }

  public Map<Integer, Button> getAllPagesButtons(Player player) {
    Map<Integer, Button> buttons = new HashMap<>();
    // The active mute is placed at slot 0; getItem reads it again at render time.
    if (this.target.getActiveMute() != null) {
      buttons.put(0, new Button() {
        public ItemStack getItem(Player player) {
          Mute active = MuteHistoryMenu.this.target.getActiveMute();
          return new ItemBuilder(Material.INK_SACK, (short) 10)
              .setDisplayName(Menu.ACCENT_COLOR + active.getDate())
              .setLore(
                  CC.MENU_BAR,
                  Menu.MAIN_COLOR + "Reason" + Menu.SEPARATOR + Menu.SECOND_COLOR + active.getReason(),
                  Menu.MAIN_COLOR + "Duration" + Menu.SEPARATOR + Menu.SECOND_COLOR + active.getDuration(),
                  Menu.MAIN_COLOR + "Remaining" + Menu.SEPARATOR + Menu.SECOND_COLOR + active.getRemainingTime(),
                  Menu.MAIN_COLOR + "Executor" + Menu.SEPARATOR + Menu.SECOND_COLOR + active.getExecutor(),
                  CC.MENU_BAR
              ).build();
        }

        public void click(Player player, int slot, ClickType clickType, int hotbarSlot) {
          // Lifts the current active mute.
          MuteHistoryMenu.this.target.unmute("Console", "Unmute", true, true);
        }
      });
    }
    // When a mute is active, the loop starts at index 1 because slot 0 is taken. With three mutes
    // and one active, only indexes 1 and 2 get grey buttons here.
    for (int i = ((this.target.getActiveMute() == null) ? 0 : 1); i < this.target.getMutes().size(); i++) {
      Mute mute = this.target.getMutes().get(i);
      // Skips the active mute if it sits at a later index, so it is not listed twice.
      if (this.target.getActiveMute() == null || !mute.getId().equals(this.target.getActiveMute().getId())) {
        buttons.put(i, new Button() {
          public ItemStack getItem(Player player) {
            return new ItemBuilder(Material.INK_SACK, (short) 8)
                .setDisplayName(Menu.ACCENT_COLOR + mute.getDate())
                .setLore(
                    CC.MENU_BAR,
                    Menu.MAIN_COLOR + "Reason" + Menu.SEPARATOR + Menu.SECOND_COLOR + mute.getReason(),
                    Menu.MAIN_COLOR + "Duration" + Menu.SEPARATOR + Menu.SECOND_COLOR + mute.getDuration(),
                    Menu.MAIN_COLOR + "Executor" + Menu.SEPARATOR + Menu.SECOND_COLOR + mute.getExecutor(),
                    CC.MENU_BAR,
                    Menu.MAIN_COLOR + "Unmute Date" + Menu.SEPARATOR + Menu.SECOND_COLOR + mute.getUnmuteDate(),
                    Menu.MAIN_COLOR + "Unmute Reason" + Menu.SEPARATOR + Menu.SECOND_COLOR + mute.getUnmuteReason(),
                    Menu.MAIN_COLOR + "Unmute Executor" + Menu.SEPARATOR + Menu.SECOND_COLOR + mute.getUnmuteExecutor(),
                    CC.MENU_BAR
                ).build();
          }
        });
      }
    }
    return buttons;
  }

  public Map<Integer, Button> getGlobalButtons(Player player) {
    Map<Integer, Button> buttons = new HashMap<>();
    // The back button returns to the history summary for the same target.
    buttons.put(4, new BackButton(new HistoryMenu(this.target)));
    return buttons;
  }

  public boolean usePlaceholder() {
    return true;
  }

  public String getRawTitle(Player player) {
    return "Mutes: " + this.target.getColoredName();
  }
}
