package cc.solvomex.iutils.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Duration strings such as "30d" or "1d12h", and readable times and dates.
 */
public class TimeUtils {

    /**
     * Returns seconds, or -1 when the text is not a duration. A duration is one or more parts of a
     * number followed by an IUnit shortcut ("m" is a minute, "M" a month), for example "1d12h".
     * Words such as "perm", a bare number and null all give -1.
     */
    public static long parseTime(String input) {
        if (input == null || input.isEmpty()) {
            return -1;
        }

        long total = 0;
        StringBuilder number = new StringBuilder();

        try {
            for (char character : input.toCharArray()) {
                if (character >= '0' && character <= '9') {
                    number.append(character);
                    continue;
                }

                IUnit unit = IUnit.getUnit(String.valueOf(character));
                if (unit == null || number.length() == 0) {
                    return -1;
                }

                long amount = Long.parseLong(number.toString());
                total = Math.addExact(total, Math.multiplyExact(amount, (long) unit.getToSecond()));
                number.setLength(0);
            }
        } catch (NumberFormatException | ArithmeticException e) {
            // Too large to hold in a long.
            return -1;
        }

        // Digits left over have no unit.
        if (number.length() > 0) {
            return -1;
        }

        return total;
    }

    /**
     * Takes milliseconds. -1 reads "Permanent"; zero and other negative values read "0 Second/s".
     */
    public static String formatTime(long millis) {
        if (millis == -1) {
            return "Permanent";
        }
        return formatSeconds(millis / 1000);
    }

    /**
     * -1 reads "Permanent" in any unit; it is checked before the value is converted.
     */
    public static String formatTime(long value, TimeUnit unit) {
        if (value == -1) {
            return "Permanent";
        }
        return formatSeconds(unit.toSeconds(value));
    }

    /**
     * Epoch milliseconds as a date in IConfig.TIMEZONE. null and 0 (never set) read "None", -1
     * reads "Permanent".
     */
    public static String formatDate(Long millis) {
        if (millis == null || millis == 0) {
            return "None";
        }
        if (millis == -1) {
            return "Permanent";
        }

        // A new formatter on each call, since SimpleDateFormat is not thread-safe.
        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        if (IConfig.TIMEZONE != null) {
            formatter.setTimeZone(IConfig.TIMEZONE);
        }
        return formatter.format(new Date(millis));
    }

    /**
     * Largest units first, for example 93784 reads "1 Day/s 2 Hour/s 3 Minute/s 4 Second/s".
     */
    private static String formatSeconds(long seconds) {
        if (seconds <= 0) {
            return "0 " + IUnit.SECOND.getName();
        }

        IUnit[] units = IUnit.values();
        StringBuilder builder = new StringBuilder();
        for (int i = units.length - 1; i >= 0; i--) {
            long toSecond = units[i].getToSecond();
            long amount = seconds / toSecond;
            if (amount > 0) {
                if (builder.length() > 0) {
                    builder.append(' ');
                }
                builder.append(amount).append(' ').append(units[i].getName());
                seconds %= toSecond;
            }
        }
        return builder.toString();
    }
}
