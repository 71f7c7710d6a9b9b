package ir.obsanor.widget.persiandatepicker.util;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import ir.brarano.persiancalendar.core.models.CivilDate;
import ir.brarano.persiancalendar.core.models.PersianDate;
import ir.obsanor.utils.CalendarUtils;

/**
 * A GregorianCalendar (proleptic, in the device's time zone) that also reads and sets its day in
 * the Persian calendar. Persian months are one-based: 1 is Farvardin.
 */
public class PersianCalendar extends GregorianCalendar {

    /** Week day codes from Saturday to Friday, as the reminder rules store them. */
    private static final String[] WEEK_DAY_CODES = {"SAT", "SUN", "MON", "TUE", "WEN", "THU", "FRI"};

    public PersianCalendar() {
        super();
        setGregorianChange(new Date(Long.MIN_VALUE));
    }

    public PersianCalendar(long millis) {
        this();
        setTimeInMillis(millis);
    }

    private PersianDate persianDate() {
        return new PersianDate(new CivilDate(get(YEAR), get(MONTH) + 1, get(DAY_OF_MONTH)).toJdn());
    }

    public int getPersianYear() {
        return persianDate().getYear();
    }

    public int getPersianMonth() {
        return persianDate().getMonth();
    }

    public int getPersianDay() {
        return persianDate().getDayOfMonth();
    }

    public String getPersianMonthName() {
        return persianDate().getMonthName();
    }

    /** 0 Saturday to 6 Friday. */
    private int persianWeekDay() {
        return get(DAY_OF_WEEK) % 7;
    }

    public String getPersianWeekDayName() {
        return CalendarUtils.getWeekDayNames()[persianWeekDay()];
    }

    public String getWeekDayCode() {
        return WEEK_DAY_CODES[persianWeekDay()];
    }

    /** e.g. "چهارشنبه 1 فروردین 1403". */
    public String getPersianLongDate() {
        PersianDate date = persianDate();
        return getPersianWeekDayName() + " " + date.getDayOfMonth() + " " + date.getMonthName() + " " + date.getYear();
    }

    public String getPersianLongDateAndTime() {
        return getPersianLongDate() + " ساعت " + getTimeText();
    }

    /** "year/month/day", zero padded, e.g. "1403/01/01"; parseDate reads it back. */
    public String getPersianShortDate() {
        PersianDate date = persianDate();
        return String.format(Locale.US, "%04d/%02d/%02d", date.getYear(), date.getMonth(), date.getDayOfMonth());
    }

    /** "hour:minute" on the 24-hour clock, e.g. "09:05". */
    public String getTimeText() {
        return String.format(Locale.US, "%02d:%02d", get(HOUR_OF_DAY), get(MINUTE));
    }

    /**
     * Moves to the given Persian day, keeping the time of day.
     */
    public void setPersianDate(int year, int month, int day) {
        CivilDate civil = new CivilDate(new PersianDate(year, month, day).toJdn());
        set(civil.getYear(), civil.getMonth() - 1, civil.getDayOfMonth());
    }

    /**
     * Moves to the given Persian day at hour:minute, on the whole minute.
     */
    public void setDateTime(int year, int month, int day, int hour, int minute) {
        setPersianDate(year, month, day);
        set(HOUR_OF_DAY, hour);
        set(MINUTE, minute);
        set(SECOND, 0);
        set(MILLISECOND, 0);
    }

    /**
     * Reads a Persian "year/month/day" (as getPersianShortDate writes it).
     */
    public void parseDate(String date) {
        String[] parts = date.trim().split("/");
        setPersianDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }
}
