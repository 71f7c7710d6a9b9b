/*
 * Schedules, cancels and clears notifications. scheduleDailyNotification posts the calendar
 * notification immediately and sets a daily inexact alarm, starting at the next midnight, that
 * broadcasts to NotificationCalendarReciver. cancelDailyAlarm removes that alarm by rebuilding an
 * equal PendingIntent, so both methods must build it the same way through
 * getCalendarPendingIntent.
 */
package ir.obsanor.notify;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import info.bramevik.framework.helper.NLog;

import ir.obsanor.data.api.preferences.NotifyManager;
import ir.obsanor.widget.persiandatepicker.util.PersianCalendar;

import java.util.Calendar;

public abstract class NotifyUtil {

    public static void cancelPrayerNotification(Context context, String prayerName) {
        if (context == null || prayerName == null || prayerName.isEmpty()) {
            NLog.logErrorWithTag("NotifyUtil", "Cannot cancel notification: Invalid context or prayer name");
            return;
        }

        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {

                // The id is derived from the name, so one name always maps to one id: "a" has
                // hashCode 97 and gives 197. A large hashCode can wrap past Integer.MAX_VALUE when
                // 100 is added.
                int notificationId = prayerName.hashCode() + 100;
                manager.cancel(notificationId);
                NLog.logDebug("NotifyUtil", "Notification for prayer '" + prayerName + "' canceled successfully");
            } else {
                NLog.logErrorWithTag("NotifyUtil", "NotificationManager is null");
            }
        } catch (Exception e) {
            NLog.logErrorWithTag("NotifyUtil", "Error canceling notification for prayer '" + prayerName
                    + "' " + e);
        }
    }

    // Cancel the daily alarm
    public static void cancelDailyAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getCalendarPendingIntent(context);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Request code 998 and the receiver component make the intent equal across calls, so a new
     * alarm replaces the old one and cancel can find it. FLAG_MUTABLE is added from API 31, where
     * a mutability flag is required.
     */
    private static PendingIntent getCalendarPendingIntent(Context context) {
        int sdk = Build.VERSION.SDK_INT;
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (sdk >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        Intent intent = new Intent(context, NotificationCalendarReciver.class);
        return PendingIntent.getBroadcast(context, 998, intent, flags);
    }

    /**
     * Returns the next local midnight. At 22:30 it moves to the next day at 00:00, 90 minutes
     * later (diff 5,400,000 ms); at exactly 00:00:00.000 it returns the following midnight, 24
     * hours later. The logging does not change the result.
     */
    private static long getNextMidnightMillis() {
        PersianCalendar now = new PersianCalendar();
        PersianCalendar nextMidnight = new PersianCalendar();
        nextMidnight.add(Calendar.DAY_OF_YEAR, 1); // Move to next day
        nextMidnight.set(Calendar.HOUR_OF_DAY, 0); // Midnight = 00:00
        nextMidnight.set(Calendar.MINUTE, 0);
        nextMidnight.set(Calendar.SECOND, 0);
        nextMidnight.set(Calendar.MILLISECOND, 0);

        // Log time difference
        long now_t = now.getTimeInMillis(),
                night_t = nextMidnight.getTimeInMillis(),
                diff = night_t - now_t;
        NLog.printSeparator();
        NLog.print("Current time: " + now.getPersianLongDateAndTime());
        NLog.print("Next midnight: " + nextMidnight.getPersianLongDateAndTime());
        NLog.print("Time until midnight: " + diff + " ms");
        NLog.printSeparator();
        return nextMidnight.getTimeInMillis();
    }


    /**
     * Called when the main screen starts: shows the calendar notification and schedules its daily
     * refresh, unless it is switched off.
     */
    public static void init(Context context) {
        scheduleDailyNotification(context);
    }

    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    public static void scheduleDailyNotification(Context context) {
        // When the notification is switched off, this returns before posting or scheduling
        // anything.
        if(NotifyManager.getInstance(context).isShowNotification() == false) {
            return;
        }
        NotificationCalendar.issueNotification(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getCalendarPendingIntent(context);
        // An inexact alarm may be delivered after midnight, so the date shown can lag until the
        // alarm fires; each firing repeats about a day later.
        long triggerTime = getNextMidnightMillis();

        // Use setInexactRepeating with INTERVAL_DAY
        alarmManager.setInexactRepeating(
                AlarmManager.RTC_WAKEUP, // Wake device if sleeping
                triggerTime,            // First trigger time (next midnight)
                AlarmManager.INTERVAL_DAY, // Repeat every 24 hours
                pendingIntent
        );

        // Log for debugging
        PersianCalendar tmp = new PersianCalendar();
        NLog.printSeparator();
        NLog.print("NotifyUtil: " + tmp.getPersianLongDateAndTime());
        tmp.setTimeInMillis(triggerTime);
        NLog.print("NotifyUtil next notification scheduled for: " + tmp.getPersianLongDateAndTime());
        NLog.printSeparator();

    }
}
