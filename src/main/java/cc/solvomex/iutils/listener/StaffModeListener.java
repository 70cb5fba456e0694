/*
 * Handles right-clicks by users in staff mode. The book item used on a player opens that player's
 * inventory, a chest opens a FakeInventoryMenu built from its state, and the skull or a gold-named
 * ink sack works through Bukkit and StaffMode. On join, vanished online players are hidden from
 * the joining player unless that player is staff not listed in HideStaffCommand's set. On quit,
 * whichever of staff mode or vanish is on gets switched off.
 */
package cc.solvomex.iutils.listener;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.commands.staffutils.HideStaffCommand;
import cc.solvomex.iutils.menu.FakeInventoryMenu;
import cc.solvomex.iutils.user.User;
import cc.solvomex.iutils.user.staffmode.StaffMode;
import cc.solvomex.iutils.utils.CC;
import cc.solvomex.iutils.utils.IConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

/**
 * What the staff-mode items do, and staff mode and vanish across joins and quits.
 */
public class StaffModeListener implements Listener {

    private IUtils instance;
    /**
     * A single instance is shared by every random-teleport click.
     */
    private final Random random = new Random();

    public StaffModeListener(IUtils instance) {
        this.instance = instance;
    }

    /**
     * The book used on a player opens that player's inventory.
     */
    @EventHandler
    public void onPlayerInteractEntity(PlayerInteractEntityEvent event) {
        if (!(event.getRightClicked() instanceof Player)) return;

        Player player = event.getPlayer();
        ItemStack item = player.getItemInHand();

        // isSimilar ignores stack size, so any amount of the book item matches. The cheaper item
        // check runs before the user lookup.
        if (item == null || !StaffMode.getBookItem().isSimilar(item)) return;
        if (!User.getByPlayer(player).isStaffMode()) return;

        Player target = (Player) event.getRightClicked();
        // Cancelled so the normal interaction with the clicked player does not also happen.
        event.setCancelled(true);

        // This opens the target's own inventory object, not a copy like the chest view.
        player.openInventory(target.getInventory());
        player.sendMessage(instance.getIMessages().get("StaffMode.Inspecting")
                .replaceAll("%player%", User.getByPlayer(target).getColoredName()));
    }

    /**
     * In staff mode a chest opens as a read-only copy, the skull teleports to a random player and
     * the dye toggles vanish.
     */
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Action action = event.getAction();
        // Left-clicks and physical actions end here.
        if (action != Action.RIGHT_CLICK_AIR && action != Action.RIGHT_CLICK_BLOCK) return;

        Player player = event.getPlayer();
        User user = User.getByPlayer(player);
        if (!user.isStaffMode()) return;

        Block block = event.getClickedBlock();
        // The chest check comes before any item check, so a chest opens as a copy whatever the
        // staff member holds.
        if (action == Action.RIGHT_CLICK_BLOCK && block != null && block.getState() instanceof Chest) {
            event.setCancelled(true);

            new FakeInventoryMenu((Chest) block.getState()).openMenu(player);
            player.sendMessage(instance.getIMessages().get("StaffMode.Inspecting-Chest"));
            return;
        }

        ItemStack item = event.getItem();
        // A right-click into the air with an empty hand has no item and stops here.
        if (item == null) return;

        if (StaffMode.getSkullItem().isSimilar(item)) {
            event.setCancelled(true);

            List<Player> players = new ArrayList<>();
            // Players are compared by uuid, so only the clicker is left out.
            for (Player current : Bukkit.getOnlinePlayers()) {
                if (!current.getUniqueId().equals(player.getUniqueId())) players.add(current);
            }

            if (players.isEmpty()) {
                player.sendMessage(instance.getIMessages().get("StaffMode.RandomTeleport-Empty"));
                return;
            }

            // nextInt(size) gives an index from 0 to size-1. For example, with three other players
            // online it picks index 0, 1 or 2.
            Player target = players.get(random.nextInt(players.size()));
            player.teleport(target);
            player.sendMessage(instance.getIMessages().get("StaffMode.RandomTeleport")
                    .replaceAll("%player%", User.getByPlayer(target).getColoredName()));
        } else if (isVanishItem(item)) {
            event.setCancelled(true);

            // Inverts the current vanish state, passing true as the second argument where the quit
            // handler passes false.
            user.getStaffMode().setVanished(!user.isVanished(), true);
        }
    }

    /**
     * Vanished staff stay hidden from the joining player by the rule StaffMode.setVanished uses.
     * Staff join in staff mode when StaffMode.Join is set.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        User user = User.getByPlayer(player);

        // The rank's permissions are in place before iutils.staff is checked below.
        user.setupPermissions();

        for (Player current : Bukkit.getOnlinePlayers()) {
            if (current.getUniqueId().equals(player.getUniqueId())) continue;
            // Only other players who are currently vanished are considered.
            if (!User.getByPlayer(current).isVanished()) continue;

            // Players without iutils.staff never see vanished players. Staff see them unless their
            // uuid is in HideStaffCommand's set.
            if (!player.hasPermission("iutils.staff") || HideStaffCommand.getHideStaff().contains(player.getUniqueId())) {
                player.hidePlayer(current);
            }
        }

        // Boolean.TRUE.equals treats a null STAFF_JOIN as off. Staff already in staff mode are
        // left alone.
        if (Boolean.TRUE.equals(IConfig.STAFF_JOIN) && player.hasPermission("iutils.staff") && !user.isStaffMode()) {
            user.getStaffMode().setEnabled(true, true);
        }
    }

    /**
     * Runs while the player is still online, so staff mode gives the inventory back.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        User user = User.getByPlayer(event.getPlayer());

        // Vanish is switched off directly only when staff mode was not on, since disabling staff
        // mode is handled first.
        if (user.isStaffMode()) {
            user.getStaffMode().setEnabled(false, false);
        } else if (user.isVanished()) {
            user.getStaffMode().setVanished(false, false);
        }
    }

    private static boolean isVanishItem(ItemStack item) {
        // A missing item meta returns false before getItemMeta is read. Either gold label matches,
        // so the item is recognized in both vanish states.
        if (item.getType() != Material.INK_SACK || !item.hasItemMeta()) return false;

        String displayName = item.getItemMeta().getDisplayName();
        return (CC.GOLD + "Become Visible").equals(displayName) || (CC.GOLD + "Become Invisible").equals(displayName);
    }
}
