/*
 * Time units, each with a display name, a seconds-per-unit factor and a one-letter shortcut,
 * looked up by shortcut. A month counts as 30 days (30 × 86400 = 2592000 seconds) and a year as
 * 365 days (31536000 seconds).
 */
package cc.solvomex.iutils.utils;

import java.util.ArrayList;
import java.util.List;

public enum IUnit {

    SECOND("Second/s", 1, "s"),
    MINUTE("Minute/s", 60, "m"),
    HOUR("Hour/s", 3600, "h"),
    DAY("Day/s", 86400, "d"),
    WEEK("Week/s", 604800, "w"),
    MONTH("Month/s", 2592000, "M"),
    YEAR("Year/s", 31536000, "y");

    private String name;
    private int toSecond;

    private String shortcut;

    IUnit(String name, int toSecond, String shortcut) {
        this.name = name;
        this.toSecond = toSecond;
        this.shortcut = shortcut;
    }

    public String getName() {
        return name;
    }

    public String getShortcut() {
        return shortcut;
    }

    public int getToSecond() {
        return toSecond;
    }

    /**
     * Shortcuts are returned in declaration order, from "s" to "y".
     */
    public static List<String> getUnitsAsString() {
        List<String> units = new ArrayList<>();

        for (IUnit iUnit : values()) {
            units.add(iUnit.getShortcut());
        }

        return units;
    }

    /**
     * The comparison is case-sensitive, so "m" gives MINUTE, "M" gives MONTH, and an unmatched
     * shortcut returns null.
     */
    public static IUnit getUnit(String shortcut) {
        for (IUnit iUnit : values()) {
            if(iUnit.getShortcut().equals(shortcut)) return iUnit;
        }

        return null;
    }

}
