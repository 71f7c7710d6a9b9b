package ir.obsanor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Rules of PrayTime.getPrayerTimeString. Expected times come from an independent implementation
 * (the adhan library, same angles), Tehran 35.6892 N 51.3890 E, UTC+3:30, 2024/03/20.
 */
public class PrayTimeTest {
    private static final double LAT = 35.6892, LON = 51.3890, TZ = 3.5;

    private static String time(int calcIndex, int juristic, int adjust, int index) {
        return new PrayTime().getPrayerTimeString(LAT, LON, TZ, 1, calcIndex, juristic, adjust, index, "2024/03/20");
    }

    private static int minutes(String hhmm) {
        String[] p = hhmm.split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    private static void near(String expected, String actual) {
        assertTrue("expected " + expected + " got " + actual, Math.abs(minutes(expected) - minutes(actual)) <= 2);
    }

    @Test
    public void eachMethodUsesItsOwnFajrMaghribAndIshaRule() {
        // calcIndex: {Fajr, Maghrib, Isha}
        String[][] expected = {
                {"04:53", "18:32", "19:22"}, // 0 Jafari 16 / 4 / 14
                {"04:44", "18:34", "19:22"}, // 1 Tehran 17.7 / 4.5 / 14
                {"04:43", "18:16", "19:37"}, // 2 Gulf 18 / sunset / 17
                {"04:43", "18:16", "19:42"}, // 3 Karachi 18 / sunset / 18
                {"04:58", "18:16", "19:27"}, // 4 ISNA 15 / sunset / 15
                {"04:43", "18:16", "19:37"}, // 5 MWL 18 / sunset / 17
                {"04:40", "18:16", "19:46"}, // 6 Umm al-Qura 18.5 / sunset / +90 min
                {"04:35", "18:16", "19:39"}, // 7 Egyptian 19.5 / sunset / 17.5
        };
        for (int m = 0; m < expected.length; m++) {
            near(expected[m][0], time(m, 0, 0, 0));
            near(expected[m][1], time(m, 0, 0, 5));
            near(expected[m][2], time(m, 0, 0, 6));
        }
        // Sunrise, noon and sunset do not depend on the method.
        near("06:08", time(1, 0, 0, 1));
        near("12:12", time(1, 0, 0, 2));
        near("18:16", time(1, 0, 0, 4));
    }

    @Test
    public void hanafiAsrComesWhenTheShadowIsTwiceAsLong() {
        near("15:39", time(1, 0, 0, 3));
        near("16:32", time(1, 1, 0, 3));
    }

    @Test
    public void highLatitudeRulesFillTheNightsWithoutTwilight() {
        // Oslo at midsummer: the sun never sinks 17.7 degrees. Night = sunset 22:44 to sunrise
        // 03:54, 5 h 10 min.
        PrayTime p = new PrayTime();
        String day = "2024/06/21";
        assertEquals("-----", p.getPrayerTimeString(59.91, 10.75, 2, 1, 1, 0, 0, 0, day));
        near("01:19", p.getPrayerTimeString(59.91, 10.75, 2, 1, 1, 0, 1, 0, day)); // half the night
        near("01:19", p.getPrayerTimeString(59.91, 10.75, 2, 1, 1, 0, 1, 6, day));
        near("03:10", p.getPrayerTimeString(59.91, 10.75, 2, 1, 1, 0, 2, 0, day)); // a seventh
        near("23:28", p.getPrayerTimeString(59.91, 10.75, 2, 1, 1, 0, 2, 6, day));
        near("02:22", p.getPrayerTimeString(59.91, 10.75, 2, 1, 1, 0, 3, 0, day)); // 17.7/60
        near("23:56", p.getPrayerTimeString(59.91, 10.75, 2, 1, 1, 0, 3, 6, day)); // 14/60
    }
}
