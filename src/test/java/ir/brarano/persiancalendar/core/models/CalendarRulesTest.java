/*
 * Pins the core date conversions. One day, 1 Farvardin 1403, must be the same Julian day number in
 * the Persian, civil and Islamic models. Month lengths and leap years are found by stepping one
 * day back from a new year. The test also compares the astronomical Persian algorithm against the
 * lookup table and checks the user's Hijri offset setting. Most checks go through toJdn and back,
 * so an error in either direction shows.
 */
package ir.brarano.persiancalendar.core.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.brarano.persiancalendar.core.models.persian.AlgorithmicConverter;
import ir.brarano.persiancalendar.core.models.persian.LookupTableConverter;
import ir.brarano.persiancalendar.helpers.DateConverter;

@RunWith(RobolectricTestRunner.class)
public class CalendarRulesTest {

    @Test
    public void knownDayInThreeCalendars() {
        // The Julian day number is the common count through which all three models convert.
        long jdn = new PersianDate(1403, 1, 1).toJdn();
        assertEquals("2024-3-20", new CivilDate(jdn).toString());
        assertEquals(jdn, new CivilDate(2024, 3, 20).toJdn());
        assertEquals("1445-9-10", new IslamicDate(jdn).toString());
        assertEquals(jdn, new IslamicDate(1445, 9, 10).toJdn());
        assertEquals("1403-1-1", new PersianDate(jdn).toString());
        assertEquals("چهارشنبه", new PersianDate(jdn).getDayOfWeekName());
        // JDN 2451545 is 1 January 2000, an anchor that does not depend on the Persian conversion.
        assertEquals("2000-1-1", new CivilDate(2451545).toString());
    }

    @Test
    public void leapYearsAndYearEdges() {
        // Persian: Esfand has 30 days in a leap year, 29 otherwise.
        assertTrue(new PersianDate(1403, 1, 1).isLeap());
        assertTrue(new PersianDate(1399, 1, 1).isLeap());
        assertFalse(new PersianDate(1404, 1, 1).isLeap());
        // The day before 1 Farvardin 1404 is Esfand 30, which only exists because 1403 is leap.
        assertEquals("1403-12-30", new PersianDate(new PersianDate(1404, 1, 1).toJdn() - 1).toString());
        assertEquals("1402-12-29", new PersianDate(new PersianDate(1403, 1, 1).toJdn() - 1).toString());
        // Gregorian: 2024 and 2000 leap, 2100 not.
        assertEquals("2024-2-29", new CivilDate(new CivilDate(2024, 3, 1).toJdn() - 1).toString());
        assertEquals("2000-2-29", new CivilDate(new CivilDate(2000, 3, 1).toJdn() - 1).toString());
        assertEquals("2100-2-28", new CivilDate(new CivilDate(2100, 3, 1).toJdn() - 1).toString());
        assertEquals("2023-12-31", new CivilDate(new CivilDate(2024, 1, 1).toJdn() - 1).toString());
        // Islamic: 1445 has a 30th of Dhu al-Hijjah, 1446 not.
        assertEquals("1445-12-30", new IslamicDate(new IslamicDate(1446, 1, 1).toJdn() - 1).toString());
        assertEquals("1446-12-29", new IslamicDate(new IslamicDate(1447, 1, 1).toJdn() - 1).toString());
    }

    @Test
    public void persianMonthLengths() {
        long nowruz = new PersianDate(1403, 1, 1).toJdn();
        // The first six months have 31 days, so nowruz + 186 (6 × 31) is 1 Mehr. Then 186 + 4 × 30
        // = 306 is 1 Bahman, and 306 + 29 = 335 is Bahman 30.
        assertEquals("1403-6-31", new PersianDate(nowruz + 185).toString());
        assertEquals("1403-7-1", new PersianDate(nowruz + 186).toString());
        assertEquals("1403-11-30", new PersianDate(nowruz + 335).toString());
        assertEquals(31, new PersianDate(1403, 6, 1).getMonthLength());
        assertEquals(30, new PersianDate(1403, 7, 1).getMonthLength());
        assertEquals(29, new PersianDate(1402, 12, 1).getMonthLength());
    }

    @Test
    public void astronomicalYearStartsMatchTheTableAndBeyond() {
        // For each year from 1206 to 1497, the algorithm must give the table's new-year day, and
        // the day before must fall in month 12 of the previous year.
        for (int year = 1206; year <= 1497; year++) {
            long start = LookupTableConverter.persianToJulianDay(year, 1, 1);
            assertEquals("year " + year, start, AlgorithmicConverter.persianToJulianDay(year, 1, 1));
            int[] lastDay = AlgorithmicConverter.toDateParts(start - 1);
            // toDateParts returns year at index 0 and month at index 1, as read here.
            assertEquals(year - 1, lastDay[0]);
            assertEquals(12, lastDay[1]);
        }
        // 1 Farvardin 1500 is 21 March 2121, past the table.
        assertEquals("1500-1-1", new PersianDate(new CivilDate(2121, 3, 21).toJdn()).toString());
    }

    @Test
    public void islamicOffsetSettingShiftsTheHijriDate() {
        Context context = RuntimeEnvironment.getApplication();
        // OwghatArabicEdit in the "config" file shifts the Hijri date by days: -1 moves 10 Ramadan
        // 1445 back to the 9th. commit writes synchronously, so the converter reads the new value.
        context.getSharedPreferences("config", 0).edit().putInt("OwghatArabicEdit", -1).commit();
        assertEquals("1445-9-9", DateConverter.toIslamicDate(context, new PersianDate(1403, 1, 1)).toString());
    }
}
