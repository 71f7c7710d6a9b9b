/*
 * Checks StructureReminder.computeNextOccurrence for the rule strings it parses. These are FREQ
 * values DAILY, WEEKLY with a DAYS list of week-day codes, MONTHLY and YEARLY in the Persian
 * calendar, ended by COUNT or an UNTIL timestamp, plus an empty rule. Starts are built from
 * Persian dates at a given hour and minute, and results are printed back in the same form for
 * comparison. Other starts are set relative to the current time, which also decides what
 * isUpcoming reports.
 */
package ir.obsanor.reminder.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ir.obsanor.widget.persiandatepicker.util.PersianCalendar;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The repeat rules that computeNextOccurrence parses, across month and year ends. */
@RunWith(RobolectricTestRunner.class)
public class StructureReminderRuleTest {
    /**
     * One day in milliseconds.
     */
    private static final long DAY = 86400000L;

    /**
     * The time fields are set and seconds and millis zeroed before setPersianDate, so results
     * compare exactly.
     */
    private static long persian(int y, int m, int d, int h, int min) {
        PersianCalendar c = new PersianCalendar();
        c.set(Calendar.HOUR_OF_DAY, h);
        c.set(Calendar.MINUTE, min);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.setPersianDate(y, m, d);
        return c.getTimeInMillis();
    }

    private static StructureReminder reminder(long start, String rrule) {
        StructureReminder r = new StructureReminder();
        r.setStartTime(start);
        r.setRrule(rrule);
        return r;
    }

    /**
     * Minutes are not padded, so eight o'clock prints as "8:0".
     */
    private static String ymdhm(long t) {
        PersianCalendar c = new PersianCalendar(t);
        return c.getPersianYear() + "/" + c.getPersianMonth() + "/" + c.getPersianDay() + " "
                + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
    }

    @Test
    public void monthlyKeepsTheDayAndClampsToShorterMonths() {
        // Months 5 and 6 have 31 days, so the 31st is kept. From 6/31 the result clamps to 7/30,
        // since month 7 has 30 days. From month 12 it rolls into month 1 of the next year.
        assertEquals("1403/6/31 9:30", ymdhm(reminder(persian(1403, 5, 31, 9, 30), "FREQ=MONTHLY;COUNT=1").computeNextOccurrence()));
        assertEquals("1403/7/30 9:30", ymdhm(reminder(persian(1403, 6, 31, 9, 30), "FREQ=MONTHLY;COUNT=1").computeNextOccurrence()));
        assertEquals("1403/1/15 9:30", ymdhm(reminder(persian(1402, 12, 15, 9, 30), "FREQ=MONTHLY;COUNT=1").computeNextOccurrence()));
    }

    @Test
    public void yearlyAndDailyCrossTheYearEnd() {
        // 1403 is a leap year: 30 Esfand has no match in 1404, whose Esfand ends on the 29th
        assertEquals("1404/12/29 8:0", ymdhm(reminder(persian(1403, 12, 30, 8, 0), "FREQ=YEARLY;COUNT=1").computeNextOccurrence()));
        // Daily from the last day of the year moves to the first day of the next year at the same
        // time.
        assertEquals("1404/1/1 23:15", ymdhm(reminder(persian(1403, 12, 30, 23, 15), "FREQ=DAILY;COUNT=1").computeNextOccurrence()));
    }

    @Test
    public void weeklyGoesToTheNextChosenDay() {
        // The start is a day in the past. DAYS holds week-day codes, each followed by a comma.
        long start = System.currentTimeMillis() - DAY;
        String in3Days = new PersianCalendar(start + 3 * DAY).getWeekDayCode();
        String sameDay = new PersianCalendar(start).getWeekDayCode();
        // Choosing the weekday three days on gives the start plus three days. Choosing the start's
        // own weekday skips a full week, to seven days on.
        assertEquals(start + 3 * DAY, reminder(start, "FREQ=WEEKLY;DAYS=" + in3Days + ",").computeNextOccurrence());
        assertEquals(start + 7 * DAY, reminder(start, "FREQ=WEEKLY;DAYS=" + sameDay + ",").computeNextOccurrence());
    }

    @Test
    public void countAndUntilEndTheRepeats() {
        // COUNT=3 from ten days ago gives the start plus three days, which is already past, so
        // isUpcoming is false.
        long start = System.currentTimeMillis() - 10 * DAY;
        StructureReminder counted = reminder(start, "FREQ=DAILY;COUNT=3");
        assertEquals(start + 3 * DAY, counted.computeNextOccurrence());
        assertFalse(counted.isUpcoming());
        // An UNTIL two and a half days after the start is returned itself rather than a whole
        // daily step, and it too is past.
        long until = start + 2 * DAY + DAY / 2;
        StructureReminder ended = reminder(start, "FREQ=DAILY;UNTIL=" + until);
        assertEquals(until, ended.computeNextOccurrence());
        assertFalse(ended.isUpcoming());
        // This start is also about ten days back, but with no end the daily repeats keep the
        // reminder upcoming.
        assertTrue(reminder(start + DAY / 24, "FREQ=DAILY").isUpcoming());
    }

    @Test
    public void aStartStillAheadIsTheFirstOccurrence() {
        // For a start two days ahead, the start itself is returned for monthly, yearly and an
        // empty rule alike.
        long start = System.currentTimeMillis() + 2 * DAY;
        assertEquals(start, reminder(start, "FREQ=MONTHLY").computeNextOccurrence());
        assertEquals(start, reminder(start, "FREQ=YEARLY").computeNextOccurrence());
        assertEquals(start, reminder(start, "").computeNextOccurrence());
    }
}
