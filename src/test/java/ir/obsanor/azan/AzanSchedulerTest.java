/*
 * Checks that the azan and alert schedulers give each chosen prayer one AlarmManager alarm. Each
 * alarm targets the right receiver, carries the prayer's alias and name, and has a fixed request
 * code. The calculation settings must move MyPrayTime's times and the alarms with them. Expected
 * trigger times are MyPrayTime's values for today passed through next, and the settings singletons
 * are reset before each test.
 */
package ir.obsanor.azan;

import static ir.obsanor.azan.AzanTestSupport.minutes;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import ir.obsanor.azan.data.api.preference.AzanAlertManager;
import ir.obsanor.azan.data.api.preference.AzanManager;
import ir.obsanor.azan.receiver.AzanAlertReceiver;
import ir.obsanor.azan.receiver.AzanReceiver;
import ir.obsanor.data.api.preferences.NLocationManager;
import ir.obsanor.data.model.CityModel;
import ir.obsanor.utils.MyPrayTime;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AzanSchedulerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private AlarmManager alarmManager;

    @Before
    public void setUp() {
        AzanTestSupport.resetSingletons();
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /** The next time the clock shows hh:mm, as the scheduler sets it. */
    static long next(String hhmm) {
        // Starts at midnight today and sets MINUTE to the whole minute count. The lenient Calendar
        // rolls 330 over to 05:30. A time already past moves to tomorrow, so 05:30 asked at 10:00
        // gives 05:30 the next day.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, minutes(hhmm));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (c.getTimeInMillis() < System.currentTimeMillis()) c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    static Intent intentOf(ScheduledAlarm alarm) {
        // The saved intent is the one the PendingIntent was built with, so its component and
        // extras are what the receiver gets.
        return shadowOf(alarm.operation).getSavedIntent();
    }

    static int codeOf(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getRequestCode();
    }

    @Test
    public void onlyTheChosenPrayersGetAnAzanAlarm() {
        // The list is comma-separated with a leading comma. Only Fajr and Asr are chosen, so
        // exactly two alarms are expected.
        AzanManager.getInstance(context).setAzanList(",Fajr,Asr");
        new AzanScheduler(context).scheduleAllAzan();

        // A null date gives today's times, the same day the scheduler starts counting from.
        MyPrayTime today = new MyPrayTime(context, null);
        today.updateTimes();
        List<ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        assertEquals(2, alarms.size());
        for (ScheduledAlarm alarm : alarms) {
            Intent intent = intentOf(alarm);
            assertEquals(AzanReceiver.class.getName(), intent.getComponent().getClassName());
            // Fajr uses request code 3001 and Asr 3003, so the loop tells the two alarms apart
            // without relying on their order.
            if (codeOf(alarm) == 3001) {
                assertEquals("Fajr", intent.getStringExtra("PRAYER_ALIAS"));
                assertEquals("اذان صبح", intent.getStringExtra("PRAYER_NAME"));
                assertEquals(next(today.getFajr()), alarm.getTriggerAtMs());
            } else {
                assertEquals(3003, codeOf(alarm));
                assertEquals("Asr", intent.getStringExtra("PRAYER_ALIAS"));
                assertEquals(next(today.getAsr()), alarm.getTriggerAtMs());
            }
        }
    }

    @Test
    public void theAlertFiresTheSetMinutesBeforeItsTime() {
        AzanAlertManager.getInstance(context).setAlertList(",Noon");
        AzanAlertManager.getInstance(context).setAlertTime(-10); // ten minutes before
        new AzanAlertScheduler(context).scheduleAllAlerts();

        MyPrayTime today = new MyPrayTime(context, null);
        today.updateTimes();
        ScheduledAlarm alarm = shadowOf(alarmManager).getScheduledAlarms().get(0);
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
        assertEquals(4003, codeOf(alarm));
        assertEquals(AzanAlertReceiver.class.getName(), intentOf(alarm).getComponent().getClassName());
        // Builds "H:m" text from Dhuhr less ten minutes. For example, 12:05 is 725 minutes; 715
        // gives 11 and 55, so "11:55", which next turns into the coming occurrence.
        assertEquals(next(String.valueOf((minutes(today.getDhuhr()) - 10) / 60) + ":" + (minutes(today.getDhuhr()) - 10) % 60),
                alarm.getTriggerAtMs());
    }
    private MyPrayTime times(String date) {
        MyPrayTime times = new MyPrayTime(context, date);
        times.updateTimes();
        return times;
    }

    @Test
    public void calculationSettingsMoveTheTimesAndTheNextAzans() {
        AzanManager azan = AzanManager.getInstance(context);
        azan.setAzanList(",Fajr");
        // Times before and after are taken on the same day, so only the settings differ.
        MyPrayTime before = times("2024/03/20");
        azan.setMohasebeType(4); // ISNA: Fajr at 15 degrees instead of 17.7
        azan.setCalcuAsr(1);     // Hanafi: Asr when the shadow is twice as long
        azan.setLocalHour(4.5);  // an hour east
        MyPrayTime after = times("2024/03/20");
        // These calls resolve to assertEquals on doubles, so the last argument is an allowed error
        // in minutes. Dhuhr moves by the hour alone, while Fajr and Asr add their angle and shadow
        // changes.
        assertEquals(60, minutes(after.getDhuhr()) - minutes(before.getDhuhr()), 1);
        assertEquals(60 + 14, minutes(after.getFajr()) - minutes(before.getFajr()), 2);
        assertEquals(60 + 53, minutes(after.getAsr()) - minutes(before.getAsr()), 2);

        // The settings screen sets the alarms again: the Fajr azan follows the new time.
        AzanScheduler scheduler = new AzanScheduler(context);
        scheduler.cancelAllAzan();
        scheduler.scheduleAllAzan();
        List<ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        assertEquals(1, alarms.size());
        // The expectation is computed after the settings change, so the alarm must follow the new
        // Fajr time.
        assertEquals(next(times(null).getFajr()), alarms.get(0).getTriggerAtMs());

        // Where twilight lasts all night, the high-latitude rule decides Fajr.
        NLocationManager.getInstance(context).storeLocation(new CityModel("", "Oslo", "10.75", "59.91"));
        azan.setMohasebeType(1);
        // A local hour of 2 matches Oslo's summer clock, so the expected times read as Oslo times.
        azan.setLocalHour(2);
        azan.setArzeJografi(1); // half the night
        // Half the night puts Fajr midway between sunset and sunrise. 17.7/60 of the night is a
        // smaller share before sunrise, which gives the later 02:22.
        assertEquals(minutes("01:19"), minutes(times("2024/06/21").getFajr()), 2);
        azan.setArzeJografi(3); // 17.7/60 of the night
        assertEquals(minutes("02:22"), minutes(times("2024/06/21").getFajr()), 2);
    }
}
