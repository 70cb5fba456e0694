/*
 * Shows a frozen player a single notice in a 27-slot menu and keeps that menu open. The notice
 * tells the player to join the address read from the "Freeze.Ts" message. While the player has not
 * admitted, clicking the notice opens a confirmation. Confirming marks the user ADMITTED and
 * publishes a FREEZE payload naming this server and the player. onClose reopens the menu one tick
 * later while the user is frozen with type LOCKED or ADMITTED.
 */
package cc.solvomex.iutils.menu;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.FreezeType;
import cc.solvomex.iutils.utils.IConfig;
import cc.solvomex.iutils.utils.ItemBuilder;
import cc.solvomex.iutils.utils.JsonBuilder;
import cc.solvomex.iutils.utils.Payload;
import cc.solvomex.iutils.utils.menu.Button;
import cc.solvomex.iutils.utils.menu.Menu;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

public class FreezeMenu extends Menu {
	private IUtils instance;

	public FreezeMenu(IUtils instance) {
		this.instance = instance;
	}

	@Override
	public String getTitle(Player player) {
		return "Frozen";
	}

	@Override
	public Map<Integer, Button> getButtons(Player player) {
		User user = User.getByPlayer(player);
		Map<Integer, Button> buttons = new HashMap<>();
		// Slot 13 is the centre of three rows of nine: 9 + 4.
		buttons.put(13, new Button() {
			@Override
			public ItemStack getItem(Player player) {
				// Once the user has admitted, the "Click here to admit." line is left off.
				if (user.getFreezeType() == FreezeType.ADMITTED) {
					return new ItemBuilder(Material.PAPER)
						.setDisplayName(ACCENT_COLOR + "Frozen")
						.setLore(CC.MENU_BAR,
							MAIN_COLOR + "You have been frozen.",
							MAIN_COLOR + "You have 5 minutes",
							MAIN_COLOR + "to join ts:",
							SECOND_COLOR + instance.getIMessages().get("Freeze.Ts"),
							CC.MENU_BAR)
						.build();
				}

				return new ItemBuilder(Material.PAPER)
					.setDisplayName(ACCENT_COLOR + "Frozen")
					.setLore(CC.MENU_BAR,
						MAIN_COLOR + "You have been frozen.",
						MAIN_COLOR + "You have 5 minutes",
						MAIN_COLOR + "to join ts:",
						SECOND_COLOR + instance.getIMessages().get("Freeze.Ts"),
						CC.MENU_BAR,
						MAIN_COLOR + "Click here to admit.",
						CC.MENU_BAR)
					.build();
			}

			@Override
			public void click(Player player, int slot, ClickType clickType, int hotbarButton) {
				User user = User.getByPlayer(player);
				// Clicks after admitting do nothing.
				if (user.getFreezeType() != FreezeType.ADMITTED) {
					openInstead(new ConfirmationMenu("Admit?", confirmed -> {
						if (confirmed) {
							// The state is set before the payload is sent and onClose runs, which
							// then finds ADMITTED and reopens the menu.
							user.setFreezeType(FreezeType.ADMITTED);
							instance.getPublisher().write(Payload.FREEZE, new JsonBuilder().add("type", "admit")
								.add("server", IConfig.SERVER_NAME).add("executor", player.getName()).build());
						}
						// Runs whether or not the player confirmed, so the frozen menu is
						// scheduled to reopen in place of the confirmation.
						onClose(player);
					}), player);
				}
			}
		});
		return buttons;
	}

	@Override
	public int getSize() {
		return 27;
	}

	@Override
	public void onClose(Player player) {
		User user = User.getByPlayer(player);
		if (user.isFrozen()) {
			FreezeType freezeType = user.getFreezeType();
			// Other freeze types let the player close the menu. The reopen waits one tick so that
			// it runs after the current close has been handled.
			if (freezeType == FreezeType.LOCKED || freezeType == FreezeType.ADMITTED)
				Bukkit.getScheduler().runTaskLater(instance, () -> openMenu(player), 1L);
		}
	}
}
