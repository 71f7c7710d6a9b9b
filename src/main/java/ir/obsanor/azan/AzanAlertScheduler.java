/*
 * Schedules exact wake-up alarms that broadcast to AzanAlertReceiver for the alert set before or
 * after each chosen prayer-day event. The constructor computes the day's times once through
 * MyPrayTime. scheduleAllAlerts then reads the alert list and minute offset from AzanAlertManager
 * and the azan list from AzanManager, takes Persian labels, and passes each chosen event to
 * scheduleAlert, which rounds to the minute and rolls a past time to the next day. Each event owns
 * one request code from 4001 to 4008, the range cancelAllAlerts rebuilds to remove them, so
 * rescheduling an event replaces its earlier alarm.
 */
package ir.obsanor.azan;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;

import info.bramevik.framework.helper.NLog;

import ir.obsanor.R;
import info.bramevik.framework.helper.NUtilities;

import ir.obsanor.azan.data.api.preference.AzanAlertManager;
import ir.obsanor.azan.data.api.preference.AzanManager;
import ir.obsanor.azan.receiver.AzanAlertReceiver;
import ir.obsanor.utils.MyPrayTime;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AzanAlertScheduler {
    /**
     * Event index i uses request code 4001 + i, so Fajr is 4001 and Midnight 4008;
     * scheduleAllAlerts and cancelAllAlerts must share this base and the count of eight.
     */
    private int alertRequestCodeBase = 4001;

    private Context context;
    private AlarmManager alarmManager;
    /**
     * Stays null when building or updating it throws in the constructor.
     */
    private MyPrayTime prayTime;

    public AzanAlertScheduler(Context context) {
        NLog.print("  AzanAlertScheduler() ");

        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try {
            prayTime = new MyPrayTime(context, null);
            // Runs before any getter is read in scheduleAllAlerts; this class never calls it
            // again, so the times are those computed at construction.
            prayTime.updateTimes();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies the current configuration and changes only its locale, so strings read through the
     * returned context come in Persian whatever the device language is.
     */
    private Context getFarsiContext(Context context) {
        Locale locale = new Locale("fa");
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * prayerAlias is only logged; the receiver gets prayerName alone. A null date returns before
     * any alarm work, so an alarm already set on this request code stays as it was.
     */
    private void scheduleAlert(String prayerAlias, String prayerName, Date prayerDate, int requestCode) {
        NLog.print("  scheduleAlert() ");

        if (prayerDate == null) return;


        NLog.printSeparator();
        NLog.printSeparator();
        NLog.print("schedulePrayer start....");

        // Seconds and milliseconds are cleared so the alarm fires on the minute: 05:12:47 becomes
        // 05:12:00. If that is already past, say at 06:00, the same clock time one day later is
        // used rather than a recomputed time for the next day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(prayerDate);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Move to next day if new time is before current time
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_MONTH, 1);

        NLog.print("prayerAlias " + prayerAlias);

        Intent intent = new Intent(context, AzanAlertReceiver.class);
        intent.putExtra("PRAYER_NAME", prayerName);
        // A fixed request code with FLAG_UPDATE_CURRENT makes a later call for the same event
        // reuse this PendingIntent with the new extra, so setting the alarm replaces that event's
        // earlier one. Newer Android versions require FLAG_IMMUTABLE or FLAG_MUTABLE on a
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // From API 23, setExactAndAllowWhileIdle lets the alarm fire during Doze; older versions
        // have no Doze and use setExact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * Cancels the alerts of codes 4001 to 4008. PendingIntent matching ignores extras, so an
     * intent without them finds each alarm.
     */
    public void cancelAllAlerts() {
        for (int i = 0; i < 8; i++) {
            Intent intent = new Intent(context, AzanAlertReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alertRequestCodeBase + i, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent);
        }
    }

    public void scheduleAllAlerts() {
        NLog.print("  scheduleAllAlert() ");

        // The three arrays are parallel: index i names the same event in mPrayerAlias, mPrayerName
        // and prayerTimes, and also picks request code 4001 + i, so reordering one array means
        // reordering all.
        String mPrayerAlias[] = new String[]{"Fajr", "Sunrise", "Noon", "Asr", "Sunset", "Maghrib", "Isha", "Midnight"};
        String mPrayerName[] = new String[8];

        Context farsiContext = getFarsiContext(context);
        mPrayerName[0] = farsiContext.getString(R.string.CalendarSheetPrayTimeFajr);
        mPrayerName[1] = farsiContext.getString(R.string.CalendarSheetPrayTimeSunrise);
        mPrayerName[2] = farsiContext.getString(R.string.CalendarSheetPrayTimeNoon);
        mPrayerName[3] = farsiContext.getString(R.string.CalendarSheetPrayTimeAsr);
        mPrayerName[4] = farsiContext.getString(R.string.CalendarSheetPrayTimeSunset);
        mPrayerName[5] = farsiContext.getString(R.string.CalendarSheetPrayTimeMaghrib);
        mPrayerName[6] = farsiContext.getString(R.string.CalendarSheetPrayTimeIsha);
        mPrayerName[7] = farsiContext.getString(R.string.CalendarSheetPrayTimeMidnight);

        Date timeFajr = prayTime.getFajrDate();
        Date timeSunrise = prayTime.getSunriseDate();
        Date timeDhuhr = prayTime.getDhuhrDate();
        Date timeAsr = prayTime.getAsrDate();
        Date timeSunset = prayTime.getSunsetDate();
        Date timeMaghrib = prayTime.getMaghribDate();
        Date timeIsha = prayTime.getIshaDate();
        Date midnight = prayTime.getMidnightDate();

        Date[] prayerTimes = new Date[]{timeFajr, timeSunrise, timeDhuhr, timeAsr, timeSunset, timeMaghrib, timeIsha, midnight};
        // Both lists are plain strings tested with contains, a substring check; an empty list, the
        // default, matches no alias, so no alert is set.
        String alertAzanList = AzanManager.getInstance(context).getAzanList();
        String alertList = AzanAlertManager.getInstance(context).getAlertList();

        for (int i = 0; i < 8; i++) {
            if (alertList.contains(mPrayerAlias[i])) {
                // getAlertTime clamps the stored offset to -120..120 minutes, default 5. The event
                // time is shifted by this many minutes through NUtilities.addMinutes.
                int alertTime = AzanAlertManager.getInstance(context).getAlertTime();
                NLog.print("eventTypes " + mPrayerAlias[i] + " " + alertTime);

                // With a zero offset the alert would fall on the azan's own minute, so events in
                // the azan list get no alert here. An alarm set earlier on that code is not
                // cancelled.
                if (alertTime == 0) {
                    // With no offset, skip events that already have an azan scheduled
                    if (!alertAzanList.contains(mPrayerAlias[i])) {
                        scheduleAlert(mPrayerAlias[i], mPrayerName[i], prayerTimes[i], alertRequestCodeBase + i);
                    }
                } else {
                    // The shift is applied before the past-time check in scheduleAlert, so an
                    // alert moved before now rolls to the next day.
                    scheduleAlert(mPrayerAlias[i], mPrayerName[i], NUtilities.addMinutes(prayerTimes[i], alertTime), alertRequestCodeBase + i);
                }
            }
        }
    }

    /**
     * Sets one test alert min minutes from now, rounded down to the minute: at 10:15:40 with min 2
     * it fires at 10:17:00. Its request code is 3000 + min, so cancelAllAlerts, which covers only
     * 4001 to 4008, leaves it for min values outside 1001 to 1008. There is no past-time roll, so
     * a negative min gives a trigger time already past.
     */
    public void scheduleTestAlert(int min) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        NLog.printSeparator();
        NLog.print("schedulePrayer test");

        java.util.Calendar calendar;
        calendar = java.util.Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.MINUTE, min);

        NLog.print("TestAlarm test: " + calendar.getTime());
        NLog.print("calendar.getTimeInMillis() " + calendar.getTimeInMillis());
        NLog.print("System.currentTimeMillis() " + System.currentTimeMillis());
        NLog.printSeparator();

        Intent receiverIntent = new Intent(context, AzanAlertReceiver.class);
        receiverIntent.putExtra("PRAYER_NAME", "TestAlarmAlert");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 3000 + min, receiverIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }
}
