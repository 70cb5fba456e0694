// Stand-in for the Spigot 1.7.10 server API: only the members iUtils calls.
package org.bukkit.permissions;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.Plugin;

/**
 * Permission values one plug-in sets on one permissible. Names are kept lower-case.
 */
public class PermissionAttachment {
    private final Plugin plugin;
    private final Permissible permissible;
    private final Map<String, Boolean> permissions = new LinkedHashMap<>();

    public PermissionAttachment(Plugin plugin, Permissible permissible) {
        this.plugin = plugin;
        this.permissible = permissible;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public Permissible getPermissible() {
        return permissible;
    }

    public synchronized void setPermission(String name, boolean value) {
        permissions.put(name.toLowerCase(), value);
    }

    public synchronized void unsetPermission(String name) {
        permissions.remove(name.toLowerCase());
    }

    /**
     * A copy of the values set.
     */
    public synchronized Map<String, Boolean> getPermissions() {
        return new LinkedHashMap<>(permissions);
    }

    public boolean remove() {
        permissible.removeAttachment(this);
        return true;
    }
}
