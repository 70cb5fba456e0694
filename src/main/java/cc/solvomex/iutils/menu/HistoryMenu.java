package cc.solvomex.iutils.menu;

import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.user.punishments.Ban;
import cc.solvomex.iutils.user.punishments.Blacklist;
import cc.solvomex.iutils.user.punishments.Mute;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.ItemBuilder;
import cc.solvomex.iutils.utils.menu.Button;
import cc.solvomex.iutils.utils.menu.Menu;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

/**
 * Summary menu of a target's punishments. Each button shows a count and opens the matching
 * detailed history menu. Mutes, bans and blacklists also show the active entry's details when one
 * exists.
 */
public class HistoryMenu
    extends Menu {

  /**
   * The user whose punishments are summarised; passed to every button and sub-menu.
   */
  private User target;

  public HistoryMenu(User target) {
    this.target = target;
  }

  public String getTitle(Player player) {
    return "History: " + this.target.getColoredName();
  }

  /**
   * Admins and the target themselves see five buttons on the even slots 0 to 8, including strikes
   * and blacklists. Everyone else sees mutes, bans and warns at slots 2, 4 and 6, which keeps them
   * centred.
   */
  public Map<Integer, Button> getButtons(Player player) {
    Map<Integer, Button> buttons = new HashMap<>();
    // The == compares references, so the self-view case only matches when getByPlayer returns the
    // same User instance held as target.
    if (player.hasPermission("iutils.admin") || User.getByPlayer(player) == this.target) {
      buttons.put(0, getMutesButton(this.target));
      buttons.put(2, getBansButton(this.target));
      buttons.put(4, getStrikesButton(this.target));
      buttons.put(6, getWarnsButton(this.target));
      buttons.put(8, getBlacklistsButton(this.target));
    } else {
      buttons.put(2, getMutesButton(this.target));
      buttons.put(4, getBansButton(this.target));
      buttons.put(6, getWarnsButton(this.target));
    }

    return buttons;
  }

  /**
   * getItem reads the active mute on every render, so the button follows mutes added or lifted
   * while the menu is open.
   */
  private Button getMutesButton(User target) {
    return new Button() {
      public ItemStack getItem(Player player) {
        Mute active = target.getActiveMute();
        // With no active mute, the lore only states false; the count in the name still includes
        // past mutes.
        if (active == null) {
          return new ItemBuilder(Material.WOOL, (short) 1)
              .setDisplayName(ACCENT_COLOR + "Mutes " + MAIN_COLOR + "[" + SECOND_COLOR + target.getMutes().size() + MAIN_COLOR + "]")
              .setLore(
                  CC.MENU_BAR,
                  MAIN_COLOR + "Muted" + SEPARATOR + CC.RED + "false",
                  CC.MENU_BAR
              ).build();
        }
        return new ItemBuilder(Material.WOOL, (short) 1)
            .setDisplayName(ACCENT_COLOR + "Mutes " + MAIN_COLOR + "[" + SECOND_COLOR + target.getMutes().size() + MAIN_COLOR + "]")
            .setLore(
                CC.MENU_BAR,
                MAIN_COLOR + "Muted" + SEPARATOR + CC.GREEN + "true",
                MAIN_COLOR + " Reason" + SEPARATOR + SECOND_COLOR + active.getReason(),
                MAIN_COLOR + " Duration" + SEPARATOR + SECOND_COLOR + active.getDuration(),
                MAIN_COLOR + " Remaining" + SEPARATOR + SECOND_COLOR + active.getRemainingTime(),
                MAIN_COLOR + " Executor" + SEPARATOR + SECOND_COLOR + active.getExecutor(),
                CC.MENU_BAR
            ).build();
      }

      // Opens the paged mute list regardless of whether a mute is active.
      public void click(Player player, int slot, ClickType clickType, int hotbarSlot) {
        new MuteHistoryMenu(target).openMenu(player);
      }
    };
  }

  /**
   * Same layout as the mutes button, built from the active ban and the ban list.
   */
  private Button getBansButton(User target) {
    return new Button() {
      public ItemStack getItem(Player player) {
        Ban active = target.getActiveBan();
        if (active == null) {
          return new ItemBuilder(Material.WOOL, (short) 14)
              .setDisplayName(ACCENT_COLOR + "Bans " + MAIN_COLOR + "[" + SECOND_COLOR + target.getBans().size() + MAIN_COLOR + "]")
              .setLore(
                  CC.MENU_BAR,
                  MAIN_COLOR + "Banned" + SEPARATOR + CC.RED + "false",
                  CC.MENU_BAR
              ).build();
        }
        return new ItemBuilder(Material.WOOL, (short) 14)
            .setDisplayName(ACCENT_COLOR + "Bans " + MAIN_COLOR + "[" + SECOND_COLOR + target.getBans().size() + MAIN_COLOR + "]")
            .setLore(
                CC.MENU_BAR,
                MAIN_COLOR + "Banned" + SEPARATOR + CC.GREEN + "true",
                MAIN_COLOR + " Reason" + SEPARATOR + SECOND_COLOR + active.getReason(),
                MAIN_COLOR + " Duration" + SEPARATOR + SECOND_COLOR + active.getDuration(),
                MAIN_COLOR + " Remaining" + SEPARATOR + SECOND_COLOR + active.getRemainingTime(),
                MAIN_COLOR + " Executor" + SEPARATOR + SECOND_COLOR + active.getExecutor(),
                CC.MENU_BAR
            ).build();
      }

      public void click(Player player, int slot, ClickType clickType, int hotbarSlot) {
        new BanHistoryMenu(target).openMenu(player);
      }
    };
  }

  /**
   * Warns have no active state, so the button shows only the count and has no lore.
   */
  private Button getWarnsButton(User target) {
    return new Button() {
      public ItemStack getItem(Player player) {
        return new ItemBuilder(Material.WOOL, (short) 4)
            .setDisplayName(ACCENT_COLOR + "Warns " + MAIN_COLOR + "[" + SECOND_COLOR + target.getWarns().size() + MAIN_COLOR + "]")
            .build();
      }

      public void click(Player player, int slot, ClickType clickType, int hotbarSlot) {
        new WarnHistoryMenu(target).openMenu(player);
      }
    };
  }

  /**
   * Blacklist lore has no duration or remaining lines, only reason and executor.
   */
  private Button getBlacklistsButton(User target) {
    return new Button() {
      public ItemStack getItem(Player player) {
        Blacklist active = target.getActiveBlacklist();
        if (active == null) {
          return new ItemBuilder(Material.WOOL, (short) 15)
              .setDisplayName(ACCENT_COLOR + "Blacklists " + MAIN_COLOR + "[" + SECOND_COLOR + target.getBlacklists().size() + MAIN_COLOR + "]")
              .setLore(
                  CC.MENU_BAR,
                  MAIN_COLOR + "Blacklisted" + SEPARATOR + CC.RED + "false",
                  CC.MENU_BAR
              ).build();
        }
        return new ItemBuilder(Material.WOOL, (short) 15)
            .setDisplayName(ACCENT_COLOR + "Blacklists " + MAIN_COLOR + "[" + SECOND_COLOR + target.getBlacklists().size() + MAIN_COLOR + "]")
            .setLore(
                CC.MENU_BAR,
                MAIN_COLOR + "Blacklisted" + SEPARATOR + CC.GREEN + "true",
                MAIN_COLOR + " Reason" + SEPARATOR + SECOND_COLOR + active.getReason(),
                MAIN_COLOR + " Executor" + SEPARATOR + SECOND_COLOR + active.getExecutor(),
                CC.MENU_BAR
            ).build();
      }

      public void click(Player player, int slot, ClickType clickType, int hotbarSlot) {
        new BlacklistHistoryMenu(target).openMenu(player);
      }
    };
  }

  /**
   * Like warns, strikes show only a count.
   */
  private Button getStrikesButton(User target) {
    return new Button() {
      public ItemStack getItem(Player player) {
        return new ItemBuilder(Material.WOOL, (short) 9)
            .setDisplayName(ACCENT_COLOR + "Strikes " + MAIN_COLOR + "[" + SECOND_COLOR + target.getStrikes().size() + MAIN_COLOR + "]")
            .build();
      }

      public void click(Player player, int slot, ClickType clickType, int hotbarSlot) {
        new StrikeHistoryMenu(target).openMenu(player);
      }
    };
  }
}
