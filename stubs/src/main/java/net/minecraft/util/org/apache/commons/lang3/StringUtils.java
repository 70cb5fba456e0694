// Stand-in for the Spigot 1.7.10 server API: only the members iUtils calls.
package net.minecraft.util.org.apache.commons.lang3;

/**
 * The server's shaded copy of commons-lang3's StringUtils; only join.
 */
public class StringUtils {

    public static String join(Iterable<?> iterable, String separator) {
        return org.apache.commons.lang3.StringUtils.join(iterable, separator);
    }
}
