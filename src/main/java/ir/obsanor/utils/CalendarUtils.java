package ir.obsanor.utils;

import android.content.Context;
import android.content.res.Configuration;

import ir.obsanor.R;
import ir.obsanor.core.ApplicationLoader;
import ir.obsanor.data.api.preferences.LanguageManager;

/**
 * Name tables of the three calendars (Persian, Islamic, Gregorian), in the app's language
 * (strings_cal.xml).
 */
public final class CalendarUtils {

    private CalendarUtils() {
    }

    /**
     * Persian, Islamic, Gregorian: the order of the calendar types 0, 1, 2.
     */
    public static String[] getCalendarTypeNames(Context context) {
        return context.getResources().getStringArray(R.array.calendar_type_names);
    }

    /** afghan: the same months under the names used in Afghanistan (Dari). */
    public static String[] getPersianMonthNames(boolean afghan) {
        return names(afghan ? R.array.afghan_month_names : R.array.persian_month_names);
    }

    public static String[] getIslamicMonthNames() {
        return names(R.array.islamic_month_names);
    }

    public static String[] getCivilMonthNames() {
        return names(R.array.civil_month_names);
    }

    /** From Saturday, the first day of the Persian week, to Friday. */
    public static String[] getWeekDayNames() {
        return names(R.array.week_day_names);
    }

    private static String[] names(int arrayId) {
        Context context = ApplicationLoader.applicationContext;
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(LanguageManager.getInstance(context).getLocale());
        return context.createConfigurationContext(config).getResources().getStringArray(arrayId);
    }
}
