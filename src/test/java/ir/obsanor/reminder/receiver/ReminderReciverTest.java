/*
 * Checks that reminders saved through ReminderApiLocal turn into alarms aimed at ReminderReciver,
 * and that a ringing alarm notifies and reschedules. Alarms are set again in three ways: a boot
 * broadcast, creating StartupActivity, or the receiver itself after it rings. Each test first
 * calls save to write an event row and one remind row per minute offset. It then fires the
 * broadcast or builds the activity and idles the main looper so the receiver's work runs. Last, it
 * compares the scheduled trigger times that alarmTimes gathers from the shadow AlarmManager.
 */
package ir.obsanor.reminder.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import ir.obsanor.R;
import ir.obsanor.reminder.api.local.ReminderApiLocal;
import ir.obsanor.reminder.data.StructureReminder;
import ir.obsanor.ui.activity.ReminderWidgetActivity;
import ir.obsanor.ui.activity.StartupActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The alarm rings; app start and boot set every pending reminder again. */
@RunWith(RobolectricTestRunner.class)
public class ReminderReciverTest {
    /**
     * One minute in milliseconds; every offset in these tests is a multiple of it.
     */
    private static final long MIN = 60000L;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The current time rounded down to a whole minute, e.g. 12:34:56.789 becomes 12:34:00.000, so
     * start times and the trigger times derived from them fall on minute boundaries.
     */
    private final long minuteNow = System.currentTimeMillis() / MIN * MIN;

    private void save(int id, String rrule, long start, int... minutes) {
        ReminderApiLocal api = new ReminderApiLocal(app);
        // The last argument is 1 only when at least one minute offset is passed, so reminder 3 in
        // the boot test is saved with 0 and no remind rows.
        api.insertEvent(id, "یادآور " + id, "", rrule, 0, 1, start, minutes.length > 0 ? 1 : 0);
        // Each offset becomes its own remind row; the boot test shows offset 30 giving an alarm 30
        // minutes before the start and offset 0 one at the start.
        for (int m : minutes) {
            api.insertRemind(id, m);
        }
        // The helper opens its own ReminderApiLocal for each save and closes it once the rows are
        // written.
        api.close();
    }

    private List<Long> alarmTimes() {
        List<Long> times = new ArrayList<>();
        // Every alarm the shadow AlarmManager holds is read, and its PendingIntent's saved intent
        // tells which component it targets.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // only the reminders' alarms; boot also sets other parts of the app going
            if (ReminderReciver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                times.add(a.getTriggerAtMs());
            }
        }
        // Sorting makes the comparison independent of the order in which the receiver scheduled
        // the alarms.
        Collections.sort(times);
        return times;
    }

    @Test
    public void bootCompletedSetsEveryPendingReminderAgain() {
        long start = minuteNow + 120 * MIN;
        save(1, "", start, 0, 30);
        save(2, "", start - 240 * MIN, 0);   // already past
        save(3, "", start);                  // no remind chosen
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Only reminder 1 yields alarms, one at start - 30 min and one at start. Reminder 2
        // started at minuteNow - 120 min, which is past, and reminder 3 has no remind rows.
        assertEquals(Arrays.asList(start - 30 * MIN, start), alarmTimes());
    }

    @Test
    public void remindersWhoseRequestCodesMeetBothRing() {
        long start = minuteNow + 120 * MIN;
        save(7, "", start, 10);         // request code 4001 + 7 + 10 * 11
        save(117, "", start + MIN, 0);  // request code 4001 + 117
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // 4001 + 7 + 10 * 11 = 4118 and 4001 + 117 = 4118, so both reminders share a request code;
        // getting both trigger times back (start - 10 min and start + 1 min) shows neither alarm
        // replaced the other.
        assertEquals(Arrays.asList(start - 10 * MIN, start + MIN), alarmTimes());
    }

    @Test
    public void appStartSetsPendingRemindersAgain() {
        // A monthly reminder starting 90 minutes from now with a 10-minute remind.
        save(4, "FREQ=MONTHLY", minuteNow + 90 * MIN, 10);
        StartupActivity start = Robolectric.buildActivity(StartupActivity.class).create().get();
        // Unlike alarmTimes, this reads every scheduled alarm unfiltered, so the size check also
        // asserts that creating StartupActivity sets no other alarm.
        List<ShadowAlarmManager.ScheduledAlarm> set = shadowOf(start.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(1, set.size());
        // 90 - 10 = 80 minutes from the rounded now.
        assertEquals(minuteNow + 80 * MIN, set.get(0).getTriggerAtMs());
    }

    @Test
    public void ringingAlarmNotifiesAndSetsTheDailyReminderForTomorrow() {
        // A daily reminder whose first occurrence was exactly one day ago, so its occurrences fall
        // at minuteNow - 1440 min, minuteNow and minuteNow + 1440 min.
        save(5, "FREQ=DAILY", minuteNow - 1440 * MIN, 0);
        StructureReminder ringing = new ReminderApiLocal(app).getReminder(5);
        app.sendBroadcast(new Intent(app, ReminderReciver.class).putExtra("event", ringing.toJson()));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // For reminder 5 the expected notification id is 6005, and 6006 for reminder 6 in the next
        // test.
        Notification n = shadowOf(nm).getNotification(6005);
        assertNotNull(n);
        assertEquals(ReminderWidgetActivity.class.getName(),
                shadowOf(n.fullScreenIntent).getSavedIntent().getComponent().getClassName());
        // The channel's sound is the raw iphone_sound resource addressed by an android.resource
        // URI in the app's package.
        assertEquals("android.resource://ir.obsanor/" + R.raw.iphone_sound,
                nm.getNotificationChannel("AgendaReminder").getSound().toString());
        // After ringing, the only reminder alarm left is the next daily occurrence, one day after
        // the rounded now.
        assertEquals(Collections.singletonList(minuteNow + 1440 * MIN), alarmTimes());
    }

    @Test
    public void onALockedScreenTheAlarmScreenOpensToo() {
        save(6, "", minuteNow + 60 * MIN, 0);
        // With the keyguard locked, the receiver is expected to start the reminder screen as well
        // as post the notification.
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        app.sendBroadcast(new Intent(app, ReminderReciver.class).putExtra("event", new ReminderApiLocal(app).getReminder(6).toJson()));
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow application records started activities, and this takes the one the receiver
        // launched.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ReminderWidgetActivity.class.getName(), opened.getComponent().getClassName());
        // The screen gets the reminder as JSON in the "reminder" extra; parsing it back must give
        // id 6.
        assertEquals(6, new StructureReminder(opened.getStringExtra("reminder")).getId());
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(6006));
    }
}
