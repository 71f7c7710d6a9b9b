package ir.brarano.persiancalendar.core.models;

import ir.brarano.persiancalendar.core.models.persian.AlgorithmicConverter;
import ir.brarano.persiancalendar.core.models.persian.LookupTableConverter;
import ir.obsanor.utils.CalendarUtils;

/**
 * A day of the Persian (solar Hijri) calendar: six months of 31 days, five of 30, and Esfand of 29
 * or, in a leap year, 30. Years 1206 to 1497 come from the lookup table; others are found
 * astronomically.
 */
public class PersianDate extends TwelveMonthsYear {

    public PersianDate(int year, int month, int dayOfMonth) {
        super(year, month, dayOfMonth);
    }

    public PersianDate(long jdn) {
        super(0, 0, 0);
        int[] parts = LookupTableConverter.toPersianDate(jdn);
        setDate(parts != null ? parts : AlgorithmicConverter.toDateParts(jdn));
    }

    @Override
    public long toJdn() {
        long jdn = LookupTableConverter.persianToJulianDay(year, month, dayOfMonth);
        return jdn != -1 ? jdn : AlgorithmicConverter.persianToJulianDay(year, month, dayOfMonth);
    }

    /**
     * Days of the year before the first of the given month: 0 for Farvardin, 186 for Mehr.
     */
    public static int daysToMonth(int month) {
        return month <= 7 ? (month - 1) * 31 : (month - 1) * 30 + 6;
    }

    /**
     * The month of a one-based day of the year: 1 to 186 fall in months of 31 days, the rest in
     * months of 30.
     */
    public static int monthFromDayOfYear(int dayOfYear) {
        return dayOfYear <= 186 ? (dayOfYear - 1) / 31 + 1 : (dayOfYear - 187) / 30 + 7;
    }

    public boolean isLeap() {
        return new PersianDate(year + 1, 1, 1).toJdn() - new PersianDate(year, 1, 1).toJdn() == 366;
    }

    public int getMonthLength() {
        return month <= 6 ? 31 : month <= 11 ? 30 : isLeap() ? 30 : 29;
    }

    @Override
    public String getMonthName() {
        return CalendarUtils.getPersianMonthNames(false)[month - 1];
    }

    /**
     * The month's name with its year, e.g. "آذر 1403".
     */
    public String getMonthTitle() {
        return getMonthName() + " " + year;
    }
}
