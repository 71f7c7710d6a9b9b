/*
 * Converts Gregorian dates to and from Julian day numbers with integer arithmetic; floorDiv keeps
 * the steps right for dates before the epoch.
 */
package ir.brarano.persiancalendar.core.models;

import ir.obsanor.utils.CalendarUtils;

/**
 * A day of the (proleptic) Gregorian calendar.
 */
public class CivilDate extends TwelveMonthsYear {

    public CivilDate(int year, int month, int dayOfMonth) {
        super(year, month, dayOfMonth);
    }

    /**
     * For example, JDN 2451545 gives a=2483589, b=67, c=36465, d=99, e=306 and m=10, which yields
     * 1 January 2000.
     */
    public CivilDate(long jdn) {
        super(0, 0, 0);
        // Fliegel and Van Flandern's conversion, in whole days.
        long a = jdn + 32044;
        long b = Math.floorDiv(4 * a + 3, 146097);
        long c = a - Math.floorDiv(146097 * b, 4);
        long d = Math.floorDiv(4 * c + 3, 1461);
        long e = c - Math.floorDiv(1461 * d, 4);
        long m = Math.floorDiv(5 * e + 2, 153);
        dayOfMonth = (int) (e - Math.floorDiv(153 * m + 2, 5) + 1);
        month = (int) (m + 3 - 12 * Math.floorDiv(m, 10));
        year = (int) (100 * b + d - 4800 + Math.floorDiv(m, 10));
    }

    @Override
    public long toJdn() {
        // a is 1 for January and February, so the year counts from March and the leap day falls
        // last. For 2000-01-01, y=6799 and m=10, giving 2451545.
        long a = Math.floorDiv(14 - month, 12);
        long y = year + 4800L - a;
        long m = month + 12 * a - 3;
        return dayOfMonth + Math.floorDiv(153 * m + 2, 5) + 365 * y
                + Math.floorDiv(y, 4) - Math.floorDiv(y, 100) + Math.floorDiv(y, 400) - 32045;
    }

    @Override
    public String getMonthName() {
        // Month runs 1 to 12, so it is shifted to a zero-based index.
        return CalendarUtils.getCivilMonthNames()[month - 1];
    }
}
