/*
 * Starts a grant by listing every rank, in Rank.getRanksSorted() order, as a carpet coloured by
 * the rank, for a procedure that already names the target. A click checks that the target lacks
 * the rank and that the granting player outranks both the rank and the target. It then records the
 * rank, sets the stage to AWAITING_DURATION, stores the procedure under the player's UUID and
 * opens SetRankDurationMenu. A fixed button in slot 4 opens the target's grants instead, and
 * closing the menu while no rank has been chosen drops the procedure.
 */
package cc.solvomex.iutils.menu;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.user.rank.Rank;
import cc.solvomex.iutils.user.rank.grant.procedure.GrantProcedure;
import cc.solvomex.iutils.user.rank.grant.procedure.GrantProcedureStage;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.IConfig;
import cc.solvomex.iutils.utils.ItemBuilder;
import cc.solvomex.iutils.utils.SkullBuilder;
import cc.solvomex.iutils.utils.menu.Button;
import cc.solvomex.iutils.utils.menu.Menu;
import cc.solvomex.iutils.utils.menu.page.PagedMenu;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

public class SetRankMenu extends PagedMenu
{
    private IUtils instance;
    private GrantProcedure procedure;

    public SetRankMenu(IUtils instance, GrantProcedure procedure)
    {
        this.instance = instance;
        this.procedure = procedure;
    }

    @Override
    public String getRawTitle(Player player)
    {
        return "Rank: " + procedure.getTarget().getColoredName();
    }

    @Override
    public Map<Integer, Button> getAllPagesButtons(Player player)
    {
        Map<Integer, Button> buttons = new HashMap<>();
        final User target = procedure.getTarget();

        for (int i = 0; i < Rank.getRanksSorted().size(); i++)
        {
            final Rank rank = Rank.getRanksSorted().get(i);

            buttons.put(i, new Button()
            {
                @Override
                public ItemStack getItem(Player player)
                {
                    return new ItemBuilder(Material.CARPET, rank.getWoolColor())
                            .setDisplayName(rank.getColoredName())
                            .setLore(CC.MENU_BAR, Menu.MAIN_COLOR + "Click to grant " + rank.getColoredName() + Menu.MAIN_COLOR
                                    + " to " + target.getColoredName() + Menu.MAIN_COLOR + ".", CC.MENU_BAR).build();
                }

                @Override
                public void click(Player player, int slot, ClickType clickType, int hotbarButton)
                {
                    // The weight checks below use the clicking player's own rank, not the
                    // target's.
                    User user = User.getByPlayer(player);

                    if (target.hasRank(rank))
                    {
                        player.sendMessage(instance.getIMessages().get("Grant.Has-Rank"));
                        return;
                    }

                    // Players whose rank weight is at least IConfig.OWNER_WEIGHT skip both weight
                    // checks below.
                    if (user.getRank().getWeight() < IConfig.OWNER_WEIGHT)
                    {
                        // Both tests use <=, so an equal weight is refused: a granter of weight 50
                        // can't give a rank of weight 50, nor grant to a target whose current rank
                        // weighs 50.
                        if (user.getRank().getWeight() <= rank.getWeight())
                        {
                            player.sendMessage(instance.getIMessages().get("Grant.Lower-Weight.Rank.Add"));
                            return;
                        }

                        if (user.getRank().getWeight() <= target.getRank().getWeight())
                        {
                            player.sendMessage(instance.getIMessages().get("Grant.Lower-Weight.Player"));
                            return;
                        }
                    }

                    // A refused click returns before this point, which leaves the procedure
                    // unchanged and the menu open.
                    procedure.setRank(rank);
                    procedure.setStage(GrantProcedureStage.AWAITING_DURATION);
                    GrantProcedure.getProcedures().put(player.getUniqueId(), procedure);

                    // The rank is set before the duration menu opens, so if opening it closes this
                    // menu, onClose here sees a rank and keeps the procedure.
                    new SetRankDurationMenu(instance, procedure).openMenu(player);
                }
            });
        }

        return buttons;
    }

    @Override
    public Map<Integer, Button> getGlobalButtons(Player player)
    {
        Map<Integer, Button> buttons = new HashMap<>();

        buttons.put(4, new Button()
        {
            @Override
            public ItemStack getItem(Player player)
            {
                return new SkullBuilder((short) 3)
                        .setSkullOwner(procedure.getTarget().getName())
                        .setDisplayName(Menu.ACCENT_COLOR + "Grants")
                        .setLore(CC.MENU_BAR, Menu.MAIN_COLOR + "Click to view " +
                                procedure.getTarget().getColoredName() + Menu.MAIN_COLOR + "'s grants.", CC.MENU_BAR).build();
            }

            @Override
            public void click(Player player, int slot, ClickType clickType, int hotbarButton)
            {
                new GrantsMenu(procedure.getTarget()).openMenu(player);
            }
        });

        return buttons;
    }

    @Override
    public void onClose(Player player)
    {
        // A chosen rank is the only sign that the player has moved on, so closing after a rank was
        // set never cancels here and cancelling is left to the duration menu's onClose.
        if (procedure.getRank() == null)
        {
            GrantProcedure.getProcedures().remove(player.getUniqueId());
            player.sendMessage(IUtils.getInstance().getIMessages().get("Grant.Cancel"));
        }
    }
}
