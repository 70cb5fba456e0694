/*
 * Lists every tag as a name-tag item keyed by its index in Tag.getTags(), followed by a reset
 * button. A tag can be selected only if the player holds iutils.tag. plus the tag's lowercased
 * name, or iutils.alltags; otherwise its item points to the store and overrides no click handler.
 * Selecting or resetting sets the user's tag, saves the user, sends a message and closes the menu.
 */
package cc.solvomex.iutils.menu;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.user.tag.Tag;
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

public class TagsMenu extends Menu
{
    private IUtils instance;

    public TagsMenu(IUtils instance)
    {
        this.instance = instance;
    }

    @Override
    public String getTitle(Player player)
    {
        return "Tags";
    }

    @Override
    public Map<Integer, Button> getButtons(Player player)
    {
        Map<Integer, Button> buttons = new HashMap<>();

        // With no tags the map stays empty, so no reset button is added either.
        if (Tag.getTags().isEmpty()) return buttons;

        for (int i = 0; i < Tag.getTags().size(); i++)
        {
            final Tag tag = Tag.getTags().get(i);

            // For example, a tag named "VIP" needs iutils.tag.vip, while iutils.alltags unlocks
            // every tag.
            if (!player.hasPermission("iutils.tag." + tag.getName().toLowerCase()) && !player.hasPermission("iutils.alltags"))
            {
                buttons.put(i, new Button()
                {
                    @Override
                    public ItemStack getItem(Player player)
                    {
                        return new ItemBuilder(Material.NAME_TAG)
                                .setDisplayName(ACCENT_COLOR + tag.getName())
                                .setLore(CC.MENU_BAR, MAIN_COLOR + "Displays as " + tag.getTag().replace("\\", ""), " ",
                                        MAIN_COLOR + "Buy this tag at " + SECOND_COLOR + instance.getIMessages().get("Tag.Store") + MAIN_COLOR + ".",
                                        CC.MENU_BAR).build();
                    }
                });

                // Skips the clickable button, so a locked tag gets only the store item at its
                // index.
                continue;
            }

            buttons.put(i, new Button()
            {
                @Override
                public ItemStack getItem(Player player)
                {
                    return new ItemBuilder(Material.NAME_TAG)
                            .setDisplayName(ACCENT_COLOR + tag.getName())
                            .setLore(CC.MENU_BAR, MAIN_COLOR + "Displays as " + tag.getTag().replace("\\", ""), " ",
                                    MAIN_COLOR + "Click here to set your tag to " + SECOND_COLOR + tag.getName() + MAIN_COLOR + ".",
                                    CC.MENU_BAR).build();
                }

                @Override
                public void click(Player player, int slot, ClickType clickType, int hotbarButton)
                {
                    User user = User.getByPlayer(player);
                    // The user is saved straight after each change, both here and in the reset
                    // button.
                    user.setTag(tag);
                    user.save();

                    player.sendMessage(instance.getIMessages().get("Tag.Set").replaceAll("%tag%", tag.getTag()));
                    player.closeInventory();
                }
            });
        }

        // The slot depends on calculateSize. For example, if it gives 18 for ten tags, slot 17 is
        // free and the reset button goes there; with eighteen tags slot 17 holds a tag, so the
        // reset button goes to slot 26.
        int lastSlot = (calculateSize(buttons) - 1);

        // Place the reset button in the last slot, or one row below if that slot is taken
        int slot = (buttons.get(lastSlot) == null ? lastSlot : lastSlot + 9);

        buttons.put(slot, new Button()
        {
            @Override
            public ItemStack getItem(Player player)
            {
                return new ItemBuilder(Material.REDSTONE_BLOCK)
                        .setDisplayName(ACCENT_COLOR + "Reset Tag").build();
            }

            @Override
            public void click(Player player, int slot, ClickType clickType, int hotbarButton)
            {
                User user = User.getByPlayer(player);
                user.setTag(null);
                user.save();

                player.sendMessage(instance.getIMessages().get("Tag.Reset"));
                player.closeInventory();
            }
        });

        return buttons;
    }

    @Override
    public boolean usePlaceholder()
    {
        return true;
    }
}
