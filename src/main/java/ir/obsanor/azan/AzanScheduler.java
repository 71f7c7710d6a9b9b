/*
 * Schedules exact wake-up alarms that broadcast to AzanReceiver at the azan times selected in
 * AzanManager's azan list. The constructor computes the day's times through MyPrayTime.
 * scheduleAllAzan takes Persian names and passes each selected time to scheduleAzan, which rounds
 * to the minute, moves a past time to the next day and sends both the alias and the name. Request
 * codes run from 3001 to 3005, the range cancelAllAzan rebuilds to remove them.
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

import ir.obsanor.azan.data.api.preference.AzanManager;
import ir.obsanor.azan.receiver.AzanReceiver;
import ir.obsanor.utils.MyPrayTime;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AzanScheduler {
    /**
     * Azan index i uses request code 3001 + i, from Fajr at 3001 to Isha at 3005; cancelAllAzan
     * loops i from 0 to 4 over the same codes.
     */
    private int requestCodeBase = 3001;

    private Context context;
    private AlarmManager alarmManager;
    /**
     * Stays null when building or updating it throws in the constructor.
     */
    private MyPrayTime prayTime;

    public AzanScheduler(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try {

            prayTime = new MyPrayTime(context, null);
            prayTime.updateTimes();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private Context getFarsiContext(Context context) {
        Locale locale = new Locale("fa");
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * Works like AzanAlertScheduler.scheduleAlert, but the intent also carries PRAYER_ALIAS. A
     * null date sets nothing and leaves any alarm on this code in place.
     */
    private void scheduleAzan(String azanAlias, String prayerName, Date prayerDate, int requestCode) {
        if (prayerDate == null) {
            return;
        }

        // Fajr at 04:58:30 becomes 04:58:00. If that has passed, the alarm is set for 04:58:00
        // tomorrow, not for tomorrow's computed Fajr.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(prayerDate);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Move to next day if new time is before current time
        if (calendar.getTimeInMillis() < System.currentTimeMillis())
            calendar.add(Calendar.DAY_OF_MONTH, 1);

        Intent intent = new Intent(context, AzanReceiver.class);
        intent.putExtra("PRAYER_ALIAS", azanAlias);
        intent.putExtra("PRAYER_NAME", prayerName);
        // Reusing the request code with FLAG_UPDATE_CURRENT replaces this azan's earlier alarm and
        // extras instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);


        // Schedule new alarm
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    public void cancelAllAzan() {
        NLog.print("schedulePrayer cancelAllPrayers");

        // Intents match without comparing extras, so an extra-less intent with the same receiver
        // and code finds each scheduled azan.
        for (int i = 0; i <= 4; i++) {
            Intent intent = new Intent(context, AzanReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCodeBase + i, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent);
        }
    }

    public void scheduleAllAzan() {
        NLog.print("  scheduleAllAzan() ");

        // Indexes 0 to 4 line up with prayerTimes and with request codes 3001 + i; the loop below
        // stops at prayerTimes.length, which is five.
        String azanAlias[] = new String[]{"Fajr", "Noon", "Asr", "Maghrib", "Isha", "TestAlarm"};
        String azanName[] = new String[6];

        Context farsiContext = getFarsiContext(context);
        azanName[0] = farsiContext.getString(R.string.CalendarSheetPrayTimeFajr);
        azanName[1] = farsiContext.getString(R.string.CalendarSheetPrayTimeNoon);
        azanName[2] = farsiContext.getString(R.string.CalendarSheetPrayTimeAsr);
        azanName[3] = farsiContext.getString(R.string.CalendarSheetPrayTimeMaghrib);
        azanName[4] = farsiContext.getString(R.string.CalendarSheetPrayTimeIsha);
        azanName[5] = farsiContext.getString(R.string.CalendarSheetPrayTimeMidnight);

        Date timeFajr = prayTime.getFajrDate();
        Date timeDhuhr = prayTime.getDhuhrDate();
        Date timeAsr = prayTime.getAsrDate();
        Date timeMaghrib = prayTime.getMaghribDate();
        Date timeIsha = prayTime.getIshaDate();

        Date[] prayerTimes = new Date[]{timeFajr, timeDhuhr, timeAsr, timeMaghrib, timeIsha};
        // Tested with contains, a substring check on one stored string; the default empty list
        // selects no azan.
        String eventTypes = AzanManager.getInstance(context).getAzanList();

        for (int i = 0; i < prayerTimes.length; i++) {
            if (eventTypes.contains(azanAlias[i])) {
                NLog.print("eventTypes " + azanAlias[i] + " " + prayerTimes[i]);
                scheduleAzan(azanAlias[i], azanName[i], prayerTimes[i], requestCodeBase + i);
            }
        }
    }

    /**
     * Sets one test azan min minutes from now, rounded down to the minute: 10:15:40 with min 3
     * gives 10:18:00. It uses code 3001 with the same receiver as the Fajr azan, so the two share
     * one PendingIntent. Whichever is scheduled last replaces the other's alarm, and cancelAllAzan
     * removes it too.
     */
    public void scheduleTestAzan(int min) {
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

        Intent receiverIntent = new Intent(context, AzanReceiver.class);
        receiverIntent.putExtra("PRAYER_NAME", "TestAlarm");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 3001, receiverIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }
}
