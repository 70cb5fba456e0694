// Stand-in for the Spigot 1.7.10 server API: only the members iUtils calls.
package org.bukkit.craftbukkit.v1_7_R4.entity;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.md_5.bungee.api.chat.BaseComponent;
import net.minecraft.server.v1_7_R4.EntityPlayer;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_7_R4.CraftServer;
import org.bukkit.craftbukkit.v1_7_R4.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_7_R4.inventory.CraftInventoryPlayer;
import org.bukkit.craftbukkit.v1_7_R4.inventory.CraftInventoryView;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;

/**
 * A connected player. What it receives is printed as "[Name] text" (colours stripped) and recorded.
 */
public class CraftPlayer implements Player {
    private final CraftServer server;
    private final String name;
    private final UUID uniqueId;
    private final InetSocketAddress address;
    private final EntityPlayer handle = new EntityPlayer();
    private final CraftInventoryPlayer inventory = new CraftInventoryPlayer(this);
    private final InventoryView craftingView;
    private final List<PermissionAttachment> attachments = new CopyOnWriteArrayList<>();
    private final Set<UUID> hidden = ConcurrentHashMap.newKeySet();
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private volatile String displayName;
    private volatile InventoryView openView;
    private volatile GameMode gameMode = GameMode.SURVIVAL;
    private volatile Location location;
    private volatile boolean online;

    public CraftPlayer(CraftServer server, String name, UUID uniqueId, InetSocketAddress address, Location location) {
        this.server = server;
        this.name = name;
        this.uniqueId = uniqueId;
        this.address = address;
        this.displayName = name;
        this.location = location.clone();
        this.craftingView = new CraftInventoryView(this,
                new CraftInventory(this, InventoryType.CRAFTING, 5, InventoryType.CRAFTING.getDefaultTitle()), inventory);
    }

    public EntityPlayer getHandle() {
        return handle;
    }

    /**
     * Every line this player received, colours stripped, oldest first.
     */
    public List<String> getReceived() {
        return received;
    }

    /**
     * Records and prints one line as this player's.
     */
    public void print(String line) {
        String text = ChatColor.stripColor(line);
        received.add(text);
        System.out.println("[" + name + "] " + text);
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public void sendMessage(String message) {
        if (!online) {
            return;
        }
        for (String line : String.valueOf(message).split("\n", -1)) {
            print(line);
        }
    }

    @Override
    public void sendMessage(String[] messages) {
        for (String message : messages) {
            sendMessage(message == null ? "" : message);
        }
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(BaseComponent... components) {
                CraftPlayer.this.sendMessage(BaseComponent.toPlainText(components));
            }
        };
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        displayName = name == null ? this.name : name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public InetSocketAddress getAddress() {
        return address;
    }

    @Override
    public void kickPlayer(String message) {
        server.disconnect(this, message == null ? "" : message);
    }

    @Override
    public void hidePlayer(Player player) {
        hidden.add(player.getUniqueId());
    }

    @Override
    public void showPlayer(Player player) {
        hidden.remove(player.getUniqueId());
    }

    @Override
    public boolean canSee(Player player) {
        return !hidden.contains(player.getUniqueId());
    }

    // Permissions: the last attachment that sets a value decides, else the op flag.

    @Override
    public boolean hasPermission(String permission) {
        // Only attachments and the op flag count here: permission defaults and child permissions
        // are ignored, so a permission declared default true is false for a non-op, unlike in
        // Bukkit.
        String key = permission.toLowerCase();
        for (int i = attachments.size() - 1; i >= 0; i--) {
            Boolean value = attachments.get(i).getPermissions().get(key);
            if (value != null) {
                return value;
            }
        }
        return isOp();
    }

    // The op flag is kept by the server, so it lasts across joins.
    @Override
    public boolean isOp() {
        return server.getOperators().contains(uniqueId);
    }

    @Override
    public void setOp(boolean value) {
        if (value) {
            server.getOperators().add(uniqueId);
        } else {
            server.getOperators().remove(uniqueId);
        }
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin) {
        if (!plugin.isEnabled()) {
            throw new IllegalArgumentException("Plugin " + plugin.getName() + " is disabled");
        }
        PermissionAttachment attachment = new PermissionAttachment(plugin, this);
        attachments.add(attachment);
        return attachment;
    }

    @Override
    public void removeAttachment(PermissionAttachment attachment) {
        if (!attachments.remove(attachment)) {
            throw new IllegalArgumentException("Given attachment is not part of Permissible object " + this);
        }
    }

    @Override
    public void recalculatePermissions() {
        // Attachments are read on every check, so there is nothing to recompute.
    }

    // Inventories

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public ItemStack getItemInHand() {
        return inventory.getItemInHand();
    }

    @Override
    public InventoryView getOpenInventory() {
        InventoryView view = openView;
        return view == null ? craftingView : view;
    }

    /**
     * Closes an open inventory first, then prints the new one with its items.
     */
    @Override
    public InventoryView openInventory(Inventory top) {
        // No InventoryOpenEvent is called, so listeners can't cancel the opening as they can in
        // CraftBukkit.
        closeInventory();
        InventoryView view = new CraftInventoryView(this, top, inventory);
        openView = view;
        if (top instanceof CraftInventory) {
            ((CraftInventory) top).addViewer(this);
        }
        print("opened \"" + top.getTitle() + "\" (" + top.getSize() + " slots)");
        ItemStack[] contents = top.getContents();
        for (int slot = 0; slot < contents.length; slot++) {
            if (contents[slot] != null) {
                print("  " + slot + ": " + describe(contents[slot]));
            }
        }
        return view;
    }

    private static String describe(ItemStack item) {
        StringBuilder text = new StringBuilder();
        ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : null;
        text.append(meta != null && meta.hasDisplayName() ? meta.getDisplayName() : item.getType().name());
        if (item.getAmount() != 1) {
            text.append(" x").append(item.getAmount());
        }
        text.append(" (").append(item.getType().name()).append(':').append(item.getDurability()).append(')');
        if (meta != null && meta.hasLore()) {
            for (String line : meta.getLore()) {
                text.append(" | ").append(line);
            }
        }
        return text.toString();
    }

    @Override
    public void closeInventory() {
        InventoryView view = openView;
        if (view == null) {
            return;
        }
        openView = null;
        if (view.getTopInventory() instanceof CraftInventory) {
            ((CraftInventory) view.getTopInventory()).removeViewer(this);
        }
        server.getPluginManager().callEvent(new InventoryCloseEvent(view));
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public void setGameMode(GameMode mode) {
        if (mode == null) {
            throw new IllegalArgumentException("Mode cannot be null");
        }
        // The mode changes without a PlayerGameModeChangeEvent, which CraftBukkit calls and lets
        // listeners cancel.
        gameMode = mode;
    }

    // Place

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean teleport(Location destination) {
        // This always succeeds and calls no PlayerTeleportEvent, whereas CraftBukkit calls that
        // event and returns false when a listener cancels it.
        location = destination.clone();
        return true;
    }

    @Override
    public boolean teleport(Entity destination) {
        return teleport(destination.getLocation());
    }

    // What the player does (host actions); each waits until it has been handled.

    /**
     * A chat line, or with a leading '/', a command.
     */
    public void chat(String message) {
        if (message.startsWith("/")) {
            server.runOnMainThread(() -> {
                PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(this, message);
                server.getPluginManager().callEvent(event);
                if (!event.isCancelled()) {
                    server.dispatchCommand(this, event.getMessage().substring(1));
                }
                return null;
            });
            return;
        }
        server.getScheduler().callOffMainThread(() -> {
            Set<Player> recipients = new LinkedHashSet<>(server.getOnlinePlayers());
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, this, message, recipients);
            server.getPluginManager().callEvent(event);
            if (!event.isCancelled()) {
                String line = String.format(event.getFormat(), getDisplayName(), event.getMessage());
                for (Player recipient : event.getRecipients()) {
                    recipient.sendMessage(line);
                }
                server.getConsoleSender().sendMessage(line);
            }
            return null;
        });
    }

    public void click(int rawSlot, ClickType click) {
        server.runOnMainThread(() -> {
            InventoryView view = getOpenInventory();
            if (rawSlot < 0 || rawSlot >= view.countSlots()) {
                throw new IllegalArgumentException("No slot " + rawSlot + " in \"" + view.getTitle() + "\"");
            }
            server.getPluginManager().callEvent(new InventoryClickEvent(view, rawSlot, click, -1));
            return null;
        });
    }

    /**
     * Moves unless a listener cancels; a listener may also change the destination.
     */
    public void move(Location to) {
        server.runOnMainThread(() -> {
            PlayerMoveEvent event = new PlayerMoveEvent(this, getLocation(), to.clone());
            server.getPluginManager().callEvent(event);
            if (!event.isCancelled()) {
                location = event.getTo().clone();
            }
            return null;
        });
    }

    /**
     * Uses the item in hand on an entity.
     */
    public void use(Entity target) {
        server.runOnMainThread(() -> {
            server.getPluginManager().callEvent(new PlayerInteractEntityEvent(this, target));
            return null;
        });
    }

    /**
     * Right-clicks with the item in hand, on the block or (null) into the air.
     */
    public void use(Block block) {
        server.runOnMainThread(() -> {
            ItemStack item = getItemInHand().getType() == Material.AIR ? null : getItemInHand();
            Action action = block == null ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK;
            server.getPluginManager().callEvent(new PlayerInteractEvent(this, action, item, block));
            return null;
        });
    }

    @Override
    public String toString() {
        return "CraftPlayer{name=" + name + "}";
    }
}
