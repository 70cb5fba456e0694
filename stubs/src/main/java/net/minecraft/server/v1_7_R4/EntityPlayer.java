// Stand-in for the Spigot 1.7.10 server API: only the members iUtils calls.
package net.minecraft.server.v1_7_R4;

/**
 * The server's own player object; only the connection's round-trip time in milliseconds.
 */
public class EntityPlayer {
    public int ping;
}
