/*
 * Lets the granting player choose how long a rank grant lasts, as one step of a grant procedure
 * that already holds the target and the rank. The 30, 60 and 90 day buttons and the permanent
 * button store a duration and move the procedure to the AWAITING_REASON stage, while the custom
 * button moves it to AWAITING_DURATION without one. Each click puts the procedure into the shared
 * GrantProcedure map under the player's UUID, sends a prompt message and closes the menu. Closing
 * the menu without such a click drops the procedure and tells the player the grant was cancelled.
 */
package cc.solvomex.iutils.menu;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.user.rank.Rank;
import cc.solvomex.iutils.user.rank.grant.procedure.GrantProcedure;
import cc.solvomex.iutils.user.rank.grant.procedure.GrantProcedureStage;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.ItemBuilder;
import cc.solvomex.iutils.utils.TimeUtils;
import cc.solvomex.iutils.utils.menu.Button;
import cc.solvomex.iutils.utils.menu.Menu;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

public class SetRankDurationMenu extends Menu
{
    private IUtils instance;
    private GrantProcedure procedure;
    /**
     * Stays true until a button is clicked, and onClose reads it to tell a finished choice from a
     * plain close. Nothing sets it back to true, so one instance serves a single choice.
     */
    private boolean shouldCancel = true;

    public SetRankDurationMenu(IUtils instance, GrantProcedure procedure)
    {
        this.instance = instance;
        this.procedure = procedure;
    }

    @Override
    public String getTitle(Player player)
    {
        // Requires the procedure to hold a rank already, because a null rank would throw here.
        return "Duration: " + procedure.getRank().getColoredName();
    }

    @Override
    public Map<Integer, Button> getButtons(Player player)
    {
        Map<Integer, Button> buttons = new HashMap<>();

        // Slots 0 to 3 are the first four cells of the top row and slot 8 is its last cell, so
        // slots 4 to 7 stay empty.
        buttons.put(0, get30DaysButton());
        buttons.put(1, get60DaysButton());
        buttons.put(2, get90DaysButton());

        buttons.put(3, getPermanentButton());

        buttons.put(8, getCustomButton());

        return buttons;
    }

    @Override
    public void onClose(Player player)
    {
        if (shouldCancel)
        {
            // Removing the player's entry from the shared map discards the procedure, and this
            // happens only while no button has been clicked.
            GrantProcedure.getProcedures().remove(player.getUniqueId());
            player.sendMessage(IUtils.getInstance().getIMessages().get("Grant.Cancel"));
        }
    }

    /**
     * The four fixed-duration buttons differ only in label, item and the duration they store, and
     * their clicks follow the same steps.
     */
    private Button get30DaysButton()
    {
        return new Button()
        {
            @Override
            public ItemStack getItem(Player player)
            {
                Rank rank = procedure.getRank();
                User target = procedure.getTarget();

                // The item is built on each render from the procedure's current rank and target,
                // so the lore follows any change to them.
                return new ItemBuilder(Material.PAPER)
                        .setDisplayName(ACCENT_COLOR + "30 Days")
                        .setLore(
                                CC.MENU_BAR,
                                MAIN_COLOR + "Click to grant " + rank.getColoredName() + MAIN_COLOR + " to " +
                                        target.getColoredName() + MAIN_COLOR + " for " + SECOND_COLOR + "30 days " +
                                        MAIN_COLOR + ".",
                                CC.MENU_BAR
                        ).build();
            }

            @Override
            public void click(Player player, int slot, ClickType clickType, int hotbarButton)
            {
                // The duration comes from parsing the text "30d" with TimeUtils.parseTime; the 60
                // and 90 day buttons take the same route with "60d" and "90d".
                procedure.setDuration(TimeUtils.parseTime("30d"));
                procedure.setStage(GrantProcedureStage.AWAITING_REASON);
                // Putting the procedure back under the player's UUID keeps the map entry pointing
                // at this object with its new stage, even if the entry was removed or replaced
                // after the menu opened.
                GrantProcedure.getProcedures().put(player.getUniqueId(), procedure);
                player.sendMessage(instance.getIMessages().get("Grant.Awaiting-Reason"));

                // The flag is cleared before closeInventory so that, if closing runs onClose, the
                // procedure is kept instead of being cancelled.
                shouldCancel = false;
                player.closeInventory();
            }
        };
    }

    private Button get60DaysButton()
    {
        return new Button()
        {
            @Override
            public ItemStack getItem(Player player)
            {
                Rank rank = procedure.getRank();
                User target = procedure.getTarget();

                return new ItemBuilder(Material.PAPER)
                        .setDisplayName(ACCENT_COLOR + "60 Days")
                        .setLore(
                                CC.MENU_BAR,
                                MAIN_COLOR + "Click to grant " + rank.getColoredName() + MAIN_COLOR + " to " +
                                        target.getColoredName() + MAIN_COLOR + " for " + SECOND_COLOR + "60 days " +
                                        MAIN_COLOR + ".",
                                CC.MENU_BAR
                        ).build();
            }

            @Override
            public void click(Player player, int slot, ClickType clickType, int hotbarButton)
            {
                procedure.setDuration(TimeUtils.parseTime("60d"));
                procedure.setStage(GrantProcedureStage.AWAITING_REASON);
                GrantProcedure.getProcedures().put(player.getUniqueId(), procedure);
                player.sendMessage(instance.getIMessages().get("Grant.Awaiting-Reason"));

                shouldCancel = false;
                player.closeInventory();
            }
        };
    }

    private Button get90DaysButton()
    {
        return new Button()
        {
            @Override
            public ItemStack getItem(Player player)
            {
                Rank rank = procedure.getRank();
                User target = procedure.getTarget();

                return new ItemBuilder(Material.PAPER)
                        .setDisplayName(ACCENT_COLOR + "90 Days")
                        .setLore(
                                CC.MENU_BAR,
                                MAIN_COLOR + "Click to grant " + rank.getColoredName() + MAIN_COLOR + " to " +
                                        target.getColoredName() + MAIN_COLOR + " for " + SECOND_COLOR + "90 days " +
                                        MAIN_COLOR + ".",
                                CC.MENU_BAR
                        ).build();
            }

            @Override
            public void click(Player player, int slot, ClickType clickType, int hotbarButton)
            {
                procedure.setDuration(TimeUtils.parseTime("90d"));
                procedure.setStage(GrantProcedureStage.AWAITING_REASON);
                GrantProcedure.getProcedures().put(player.getUniqueId(), procedure);
                player.sendMessage(instance.getIMessages().get("Grant.Awaiting-Reason"));

                shouldCancel = false;
                player.closeInventory();
            }
        };
    }

    private Button getPermanentButton()
    {
        return new Button()
        {
            @Override
            public ItemStack getItem(Player player)
            {
                Rank rank = procedure.getRank();
                User target = procedure.getTarget();

                return new ItemBuilder(Material.EMPTY_MAP)
                        .setDisplayName(ACCENT_COLOR + "Permanent")
                        .setLore(
                                CC.MENU_BAR,
                                MAIN_COLOR + "Click to grant " + rank.getColoredName() + MAIN_COLOR + " to " +
                                        target.getColoredName() + MAIN_COLOR + " for " + SECOND_COLOR + "Permanent " +
                                        MAIN_COLOR + ".",
                                CC.MENU_BAR
                        ).build();
            }

            @Override
            public void click(Player player, int slot, ClickType clickType, int hotbarButton)
            {
                // The value -1 is stored in place of a parsed duration; it is what this button
                // passes for a grant with no end.
                procedure.setDuration(-1L);
                procedure.setStage(GrantProcedureStage.AWAITING_REASON);
                GrantProcedure.getProcedures().put(player.getUniqueId(), procedure);
                player.sendMessage(instance.getIMessages().get("Grant.Awaiting-Reason"));

                shouldCancel = false;
                player.closeInventory();
            }
        };
    }

    private Button getCustomButton()
    {
        return new Button()
        {
            @Override
            public ItemStack getItem(Player player)
            {
                return new ItemBuilder(Material.BOOK)
                        .setDisplayName(ACCENT_COLOR + "Custom")
                        .setLore(CC.MENU_BAR, MAIN_COLOR + "Click to set a custom duration.", CC.MENU_BAR).build();
            }

            @Override
            public void click(Player player, int slot, ClickType clickType, int hotbarButton)
            {
                // No duration is set here: the procedure moves to AWAITING_DURATION and keeps
                // whatever duration it already had, and the player is sent the awaiting-duration
                // message.
                procedure.setStage(GrantProcedureStage.AWAITING_DURATION);
                GrantProcedure.getProcedures().put(player.getUniqueId(), procedure);
                player.sendMessage(instance.getIMessages().get("Grant.Awaiting-Duration"));

                shouldCancel = false;
                player.closeInventory();
            }
        };
    }
}
