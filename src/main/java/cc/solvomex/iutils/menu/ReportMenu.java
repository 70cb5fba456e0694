/*
 * Shows each item held by the report manager as a button and turns a click into a reports command
 * run as the clicking player. Left click dispatches "reports accept" and right click "reports
 * deny", each followed by the item's display name with colour codes stripped, and then the
 * inventory is closed.
 */
package cc.solvomex.iutils.menu;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.utils.menu.Button;
import cc.solvomex.iutils.utils.menu.page.PagedMenu;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

public class ReportMenu extends PagedMenu
{
    @Override
    public String getRawTitle(Player player)
    {
        return "Reports";
    }

    @Override
    public Map<Integer, Button> getAllPagesButtons(Player player)
    {
        Map<Integer, Button> buttons = new HashMap<>();

        // The list is fetched again for each index and its size is re-read on each pass; the key i
        // is the item's position in that list.
        for (int i = 0; i < IUtils.getInstance().getReportManager().getItems().size(); i++)
        {
            final ItemStack itemStack = IUtils.getInstance().getReportManager().getItems().get(i);

            buttons.put(i, new Button()
            {
                @Override
                public ItemStack getItem(Player player)
                {
                    return itemStack;
                }

                @Override
                public void click(Player player, int slot, ClickType clickType, int hotbarButton)
                {
                    // Clicks that are neither left nor right, such as a middle click, do nothing
                    // and leave the menu open.
                    if (clickType.isLeftClick())
                    {
                        Bukkit.dispatchCommand(player, "reports accept " +
                                ChatColor.stripColor(itemStack.getItemMeta().getDisplayName()));
                        player.closeInventory();
                    } else if (clickType.isRightClick())
                    {
                        Bukkit.dispatchCommand(player, "reports deny " +
                                ChatColor.stripColor(itemStack.getItemMeta().getDisplayName()));
                        player.closeInventory();
                    }
                }
            });
        }

        return buttons;
    }
}
