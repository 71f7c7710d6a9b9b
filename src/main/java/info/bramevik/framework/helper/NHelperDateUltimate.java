package info.bramevik.framework.helper;

import java.util.Calendar;
import java.util.Locale;

import ir.obsanor.widget.persiandatepicker.util.PersianCalendar;

/**
 * Today's date, read once when the object is made, with the texts the screens and widgets show.
 */
public class NHelperDateUltimate {

    private final PersianCalendar today = new PersianCalendar();

    /** Today's Gregorian date as "yyyy/MM/dd", the form the prayer times are computed for. */
    public String getCurrentDate() {
        return String.format(Locale.US, "%04d/%02d/%02d",
                today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
    }

    /** Today's Persian date as "yyyy/MM/dd". */
    public String getDate() {
        return today.getPersianShortDate();
    }

    /** Today in words, e.g. "چهارشنبه 1 فروردین 1403". */
    public String getDateText() {
        return today.getPersianLongDate();
    }

    public int getYear() {
        return today.getPersianYear();
    }

    public int getMonth() {
        return today.getPersianMonth();
    }

    public int getDay() {
        return today.getPersianDay();
    }

    /** The English name of today's week day, e.g. "Saturday". */
    public String getDayOfWeekName() {
        return today.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH);
    }
}
