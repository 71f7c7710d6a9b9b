package ir.obsanor.utils;

import android.content.Context;

import ir.obsanor.R;

/**
 * Name tables of the three calendars (Persian, Islamic, Gregorian), in Persian.
 */
public final class CalendarUtils {

    private static final String[] PERSIAN_MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد",
            "شهریور", "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    /** The same months under the names used in Afghanistan (Dari). */
    private static final String[] AFGHAN_MONTHS = {"حمل", "ثور", "جوزا", "سرطان", "اسد", "سنبله",
            "میزان", "عقرب", "قوس", "جدی", "دلو", "حوت"};

    private static final String[] ISLAMIC_MONTHS = {"محرم", "صفر", "ربیع‌الاول", "ربیع‌الثانی",
            "جمادی‌الاول", "جمادی‌الثانی", "رجب", "شعبان", "رمضان", "شوال", "ذیقعده", "ذیحجه"};

    private static final String[] CIVIL_MONTHS = {"ژانویه", "فوریه", "مارس", "آوریل", "مه", "ژوئن",
            "ژوئیه", "اوت", "سپتامبر", "اکتبر", "نوامبر", "دسامبر"};

    /** From Saturday, the first day of the Persian week, to Friday. */
    private static final String[] WEEK_DAYS = {"شنبه", "یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه",
            "پنجشنبه", "جمعه"};

    private CalendarUtils() {
    }

    /**
     * Persian, Islamic, Gregorian: the order of the calendar types 0, 1, 2.
     */
    public static String[] getCalendarTypeNames(Context context) {
        return context.getResources().getStringArray(R.array.calendar_type_names);
    }

    public static String[] getPersianMonthNames(boolean afghan) {
        return afghan ? AFGHAN_MONTHS : PERSIAN_MONTHS;
    }

    public static String[] getIslamicMonthNames() {
        return ISLAMIC_MONTHS;
    }

    public static String[] getCivilMonthNames() {
        return CIVIL_MONTHS;
    }

    public static String[] getWeekDayNames() {
        return WEEK_DAYS;
    }
}
