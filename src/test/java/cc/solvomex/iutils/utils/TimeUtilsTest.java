/*
 * Checks TimeUtils against fixed values: parseTime turns unit-suffixed text into seconds or -1,
 * formatTime spells a duration out largest unit first or as Permanent, and formatDate prints a
 * millisecond instant in the configured time zone.
 */
package cc.solvomex.iutils.utils;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class TimeUtilsTest {

    @Test
    void parseTimeReadsUnitsAndRefusesWhatIsNoDuration() {
        assertEquals(30 * 86400L, TimeUtils.parseTime("30d"));
        assertEquals(60L, TimeUtils.parseTime("1m"));
        // The unit letter is case-sensitive: m is one minute, M is 30 days (30 × 86400 = 2592000
        // s).
        assertEquals(2592000L, TimeUtils.parseTime("1M"));
        // Units add up: 86400 + 12 × 3600 = 129600 s.
        assertEquals(86400L + 12 * 3600L, TimeUtils.parseTime("1d12h"));
        assertEquals(69 * 31536000L, TimeUtils.parseTime("69y"));
        // Each word gives -1: no text, a bare number, a unit with no number, an unknown unit, and
        // a count past the range of a long.
        for (String word : new String[] {null, "", "perm", "griefing", "10", "d", "5x", "99999999999999999999y"}) {
            assertEquals(-1, TimeUtils.parseTime(word), String.valueOf(word));
        }
    }

    @Test
    void formatTimeReadsPermanentAndLargestUnitsFirst() {
        assertEquals("Permanent", TimeUtils.formatTime(-1, TimeUnit.SECONDS));
        assertEquals("Permanent", TimeUtils.formatTime(-1));
        // 93784 s = 86400 + 7200 + 180 + 4, so one day, two hours, three minutes, four seconds.
        assertEquals("1 Day/s 2 Hour/s 3 Minute/s 4 Second/s", TimeUtils.formatTime(93784, TimeUnit.SECONDS));
        assertEquals("5 Minute/s", TimeUtils.formatTime(300 * 1000L));
        // The one-argument form takes milliseconds, and only -1 means Permanent; other negatives
        // print as zero seconds.
        assertEquals("0 Second/s", TimeUtils.formatTime(-5000));
    }

    @Test
    void formatDateIsNullSafeAndUsesTheTimezone() {
        // formatDate reads the shared IConfig.TIMEZONE, so it is fixed to GMT; 25 hours after the
        // epoch then reads 2 January 1970, 01:00, day first.
        IConfig.TIMEZONE = TimeZone.getTimeZone("GMT");
        assertEquals("None", TimeUtils.formatDate(null));
        assertEquals("02/01/1970 01:00:00", TimeUtils.formatDate(24 * 3600 * 1000L + 3600 * 1000L));
    }
}
