/*
 * Shows one user's bans as paged menu buttons keyed by their index in the user's ban list, with
 * the active ban, if any, at key 0. Each button builds its item from the Ban getters when drawn.
 * Only the active-ban button reacts to clicks, by unbanning the target. A back button to
 * HistoryMenu for the same user sits at key 4 of the global buttons.
 */
package cc.solvomex.iutils.menu;

import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.user.punishments.Ban;
import cc.solvomex.iutils.utils.CC;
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

public class BanHistoryMenu extends PagedMenu {
	private User target;

	public BanHistoryMenu(User target) {
		this.target = target;
	}

	@Override
	public Map<Integer, Button> getAllPagesButtons(Player player) {
		Map<Integer, Button> buttons = new HashMap<>();
		// Key 0 is kept for the active ban, which is why the loop below starts at 1 when one
		// exists.
		if (target.getActiveBan() != null) {
			buttons.put(0, new Button() {
				@Override
				public ItemStack getItem(Player player) {
					// The active ban is read again each time the item is drawn, not taken from the
					// check above.
					Ban activeBan = target.getActiveBan();
					return new ItemBuilder(Material.INK_SACK, (short) 10)
						.setDisplayName(ACCENT_COLOR + activeBan.getDate())
						.setLore(CC.MENU_BAR,
							MAIN_COLOR + "Reason" + SEPARATOR + SECOND_COLOR + activeBan.getReason(),
							MAIN_COLOR + "Duration" + SEPARATOR + SECOND_COLOR + activeBan.getDuration(),
							MAIN_COLOR + "Remaining" + SEPARATOR + SECOND_COLOR + activeBan.getRemainingTime(),
							MAIN_COLOR + "Executor" + SEPARATOR + SECOND_COLOR + activeBan.getExecutor(),
							CC.MENU_BAR)
						.build();
				}

				@Override
				public void click(Player player, int slot, ClickType clickType, int hotbarButton) {
					// Executor and reason are fixed strings, so the clicking player is not
					// recorded.
					target.unban("Console", "Unbanned", true, true);
				}
			});
		}
		// Keys equal list indices. For example, three bans with one active give keys 0 (active), 1
		// and 2; with none active, entries 0 to 2 each keep their own index.
		for (int index = (target.getActiveBan() == null ? 0 : 1); index < target.getBans().size(); index++) {
			Ban ban = target.getBans().get(index);
			// Skips any entry carrying the active ban's id so it is not listed twice; a skipped
			// index leaves a gap in the keys.
			if (target.getActiveBan() == null || !ban.getId().equals(target.getActiveBan().getId())) {
				buttons.put(index, new Button() {
					@Override
					public ItemStack getItem(Player player) {
						return new ItemBuilder(Material.INK_SACK, (short) 8)
							.setDisplayName(ACCENT_COLOR + ban.getDate())
							.setLore(CC.MENU_BAR,
								MAIN_COLOR + "Reason" + SEPARATOR + SECOND_COLOR + ban.getReason(),
								MAIN_COLOR + "Duration" + SEPARATOR + SECOND_COLOR + ban.getDuration(),
								MAIN_COLOR + "Executor" + SEPARATOR + SECOND_COLOR + ban.getExecutor(),
								CC.MENU_BAR,
								MAIN_COLOR + "Unban Date" + SEPARATOR + SECOND_COLOR + ban.getUnbanDate(),
								MAIN_COLOR + "Unban Reason" + SEPARATOR + SECOND_COLOR + ban.getUnbanReason(),
								MAIN_COLOR + "Unban Executor" + SEPARATOR + SECOND_COLOR + ban.getUnbanExecutor(),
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
		return "Bans: " + target.getColoredName();
	}
}
