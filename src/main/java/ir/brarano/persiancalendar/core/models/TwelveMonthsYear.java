package ir.brarano.persiancalendar.core.models;

import ir.obsanor.utils.CalendarUtils;

/**
 * A day in a calendar of twelve months (Persian, Islamic or Gregorian), held as year, month (1 to
 * 12) and day of month. Each calendar converts to and from the Julian day number, which is how
 * dates of different calendars meet.
 */
public abstract class TwelveMonthsYear {

    protected int year;
    protected int month;
    protected int dayOfMonth;

    protected TwelveMonthsYear(int year, int month, int dayOfMonth) {
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
    }

    protected void setDate(int[] parts) {
        year = parts[0];
        month = parts[1];
        dayOfMonth = parts[2];
    }

    public abstract long toJdn();

    public abstract String getMonthName();

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    /**
     * Day of the week counted from Saturday, the first day of the Persian week: 0 Saturday to 6
     * Friday.
     */
    public static int dayOfWeek(long jdn) {
        return (int) Math.floorMod(jdn + 2, 7L);
    }

    public String getDayOfWeekName() {
        return CalendarUtils.getWeekDayNames()[dayOfWeek(toJdn())];
    }

    /**
     * Days from the first date to the second: positive when the second is later.
     */
    public static long difference(TwelveMonthsYear from, TwelveMonthsYear to) {
        return to.toJdn() - from.toJdn();
    }

    /**
     * "year-month-day" without zero padding, e.g. "1403-1-1".
     */
    @Override
    public String toString() {
        return year + "-" + month + "-" + dayOfMonth;
    }
}
