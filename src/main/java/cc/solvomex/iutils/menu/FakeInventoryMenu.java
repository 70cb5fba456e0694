/*
 * Mirrors a chest's current contents into a menu that displays them slot for slot, and sizes the
 * menu to the chest's content length.
 */
package cc.solvomex.iutils.menu;

import cc.solvomex.iutils.utils.menu.Button;
import cc.solvomex.iutils.utils.menu.Menu;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Chest;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class FakeInventoryMenu extends Menu {
	private Chest chest;

	public FakeInventoryMenu(Chest chest) {
		this.chest = chest;
	}

	@Override
	public String getTitle(Player player) {
		return "[S] " + chest.getInventory().getType().getDefaultTitle();
	}

	@Override
	public Map<Integer, Button> getButtons(Player player) {
		Map<Integer, Button> buttons = new HashMap<>();
		ItemStack[] contents = chest.getInventory().getContents();
		// Each slot index maps to the same menu key, and empty chest slots are passed to
		// ItemButton unchanged.
		for (int index = 0; index < contents.length; index++) {
			buttons.put(index, new ItemButton(contents[index]));
		}
		return buttons;
	}

	@Override
	public int getSize() {
		return chest.getInventory().getContents().length;
	}

	/**
	 * Displays a fixed item and adds no click handling of its own.
	 */
	public class ItemButton extends Button {
		private ItemStack item;

		public ItemButton(ItemStack item) {
			this.item = item;
		}

		@Override
		public ItemStack getItem(Player player) {
			return item;
		}
	}
}
