// Stand-in for the Spigot 1.7.10 server API: only the members iUtils calls.
package org.bukkit.permissions;

import org.bukkit.plugin.Plugin;

/**
 * Something that holds permissions: a value set in one of its attachments, else its op flag.
 */
public interface Permissible {

    boolean hasPermission(String name);

    boolean isOp();

    void setOp(boolean value);

    PermissionAttachment addAttachment(Plugin plugin);

    void removeAttachment(PermissionAttachment attachment);

    void recalculatePermissions();
}
