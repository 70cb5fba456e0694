/*
 * Lists one user's blacklists as paged buttons keyed by list index, putting the active blacklist
 * at key 0 with damage value 10 and past ones with damage value 8. Past entries add unblacklist
 * date, reason and executor to their lore. Clicking the active entry lifts the blacklist on the
 * target, and the global button at key 4 returns to HistoryMenu.
 */
package cc.solvomex.iutils.menu;

import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.user.punishments.Blacklist;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.IConfig;
import cc.solvomex.iutils.utils.ItemBuilder;
import cc.solvomex.iutils.utils.menu.Button;
import cc.solvomex.iutils.utils.menu.buttons.BackButton;
import cc.solvomex.iutils.utils.menu.page.PagedMenu;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

public class BlacklistHistoryMenu extends PagedMenu {
	/**
	 * This user supplies every entry and receives the unblacklist call.
	 */
	private User target;

	public BlacklistHistoryMenu(User target) {
		this.target = target;
	}

	@Override
	public Map<Integer, Button> getAllPagesButtons(Player player) {
		Map<Integer, Button> buttons = new HashMap<>();
		// Reserving key 0 here is why the loop below begins at index 1 whenever a blacklist is
		// active.
		if (target.getActiveBlacklist() != null) {
			buttons.put(0, new Button() {
				@Override
				public ItemStack getItem(Player player) {
					// Fetched again on each draw instead of reusing the value from the check
					// above.
					Blacklist activeBlacklist = target.getActiveBlacklist();
					return new ItemBuilder(Material.INK_SACK, (short) 10)
						.setDisplayName(ACCENT_COLOR + activeBlacklist.getDate())
						.setLore(CC.MENU_BAR,
							MAIN_COLOR + "Reason" + SEPARATOR + SECOND_COLOR + activeBlacklist.getReason(),
							MAIN_COLOR + "Executor" + SEPARATOR + SECOND_COLOR + activeBlacklist.getExecutor(),
							CC.MENU_BAR)
						.build();
				}

				@Override
				public void click(Player player, int slot, ClickType clickType, int hotbarButton) {
					// Uses "Console" and "Unblacklisted" as executor and reason, whichever player
					// clicked.
					target.unblacklist("Console", "Unblacklisted", true, true);
				}
			});
		}
		// The loop index doubles as the button key. For example, four entries with one active give
		// keys 0 to 3; without an active one, indices 0 to 3 map straight across.
		for (int index = (target.getActiveBlacklist() == null ? 0 : 1); index < target.getBlacklists().size(); index++) {
			Blacklist blacklist = target.getBlacklists().get(index);
			// An entry whose id matches the active blacklist is left out so it does not appear
			// twice, leaving that key empty.
			if (target.getActiveBlacklist() == null || !blacklist.getId().equals(target.getActiveBlacklist().getId())) {
				buttons.put(index, new Button() {
					@Override
					public ItemStack getItem(Player player) {
						return new ItemBuilder(Material.INK_SACK, (short) 8)
							.setDisplayName(IConfig.ACCENT_COLOR + blacklist.getDate())
							.setLore(CC.MENU_BAR,
								MAIN_COLOR + "Reason" + SEPARATOR + SECOND_COLOR + blacklist.getReason(),
								MAIN_COLOR + "Executor" + SEPARATOR + SECOND_COLOR + blacklist.getExecutor(),
								CC.MENU_BAR,
								MAIN_COLOR + "Unblacklist Date" + SEPARATOR + SECOND_COLOR + blacklist.getUnblacklistDate(),
								MAIN_COLOR + "Unblacklist Reason" + SEPARATOR + SECOND_COLOR + blacklist.getUnblacklistReason(),
								MAIN_COLOR + "Unblacklist Executor" + SEPARATOR + SECOND_COLOR + blacklist.getUnblacklistExecutor(),
								CC.MENU_BAR
							).build();
					}
				});
			}
		}
		return buttons;
	}

	@Override
	public Map<Integer, Button> getGlobalButtons(Player player) {
		Map<Integer, Button> buttons = new HashMap<>();
		buttons.put(4, new BackButton(new HistoryMenu(target)));
		return buttons;
	}

	@Override
	public boolean usePlaceholder() {
		return true;
	}

	@Override
	public String getRawTitle(Player player) {
		return "Blacklists: " + target.getColoredName();
	}
}
