/*
 * Arms exact wake-up alarms for stored reminders. scheduleAll reads the reminders from
 * ReminderApiLocal and skips any whose hasRemind value is not 1. For each stored minute offset it
 * asks the reminder for its next occurrence and passes that to scheduleAlarm, which subtracts the
 * offset, drops times not after now, and registers a broadcast to ReminderReciver carrying the
 * reminder as JSON. Each event and offset pair gets its own PendingIntent through its data URI, so
 * running scheduleAll again replaces the alarms for those pairs instead of adding copies.
 */
package ir.obsanor.reminder.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import info.bramevik.framework.helper.NLog;

import ir.obsanor.reminder.api.local.ReminderApiLocal;
import ir.obsanor.reminder.data.StructureReminder;
import ir.obsanor.reminder.receiver.ReminderReciver;
import ir.obsanor.widget.persiandatepicker.util.PersianCalendar;

import java.util.ArrayList;
import java.util.Calendar;

public class ReminderScheduler {
    private Context context;
    private AlarmManager alarmManager;
    /**
     * Base value for PendingIntent request codes; scheduleAlarm adds the event ID and an offset
     * term to it.
     */
    private int code = 4001;

    public ReminderScheduler(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private void scheduleAlarm(Context context, StructureReminder event, long baseTime, int minutesBefore, long now) {
        // The product starts as an int and becomes long at 1000L; an offset of 10 minutes gives
        // 600,000 ms before baseTime.
        long remindTime = baseTime - minutesBefore * 60 * 1000L;
        // A remind time equal to or before now schedules nothing and logs nothing.
        if (remindTime > now) {
            Intent intent = new Intent(context, ReminderReciver.class);
            intent.putExtra("event", event.toJson());
            intent.setData(Uri.fromParts("reminder", event.getId() + ":" + minutesBefore, null));

            // Example: id 7 with 10 minutes gives 4001 + 7 + 110 = 4118. The data set above keeps
            // each event and offset pair apart even when two of them get the same code.
            int uniqueCode = code + event.getId() + minutesBefore * (minutesBefore + 1);

            PendingIntent pi;
            // From Android 12 a PendingIntent must state its mutability, hence FLAG_MUTABLE there.
            // FLAG_UPDATE_CURRENT puts the latest event JSON into an existing PendingIntent that
            // has the same request code and data.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pi = PendingIntent.getBroadcast(
                        context,
                        uniqueCode,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                );
            } else {
                pi = PendingIntent.getBroadcast(
                        context,
                        uniqueCode,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
            }

            // On Android 6.0 and later setExactAndAllowWhileIdle lets the alarm fire during Doze,
            // and older versions use setExact. RTC_WAKEUP wakes the device at that wall-clock
            // time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, remindTime, pi);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, remindTime, pi);
            }
        }
    }
    public void scheduleAll() {
        NLog.print("ReminderScheduler scheduleAll ");
        try {
            PersianCalendar now = new PersianCalendar();
            // Clearing seconds and milliseconds leaves nowMillis up to a minute behind the real
            // time. A remind time earlier in the current minute therefore still counts as ahead,
            // and its alarm fires at once.
            now.set(Calendar.SECOND, 0);
            now.set(Calendar.MILLISECOND, 0);
            long nowMillis = now.getTimeInMillis();

            ReminderApiLocal reminderApiLocal = new ReminderApiLocal(context);
            try {
                ArrayList<StructureReminder> events = reminderApiLocal.getReminders(true);

                for (StructureReminder ev : events) {
                    NLog.print("currentEvent "+ev.toJson());
                    if (ev.getHasRemind() != 1) continue;

                    ArrayList<Integer> remindMinutes = reminderApiLocal.getRemindMinutes(ev.getId());

                    // Each offset rings before the first occurrence whose remind time is still ahead,
                    // so a repeating reminder whose alarm rings now gets its next occurrence's alarm.
                    // With no stored offsets, one alarm is set at the occurrence itself.
                    if (!remindMinutes.isEmpty()) {
                        for (int minutes : remindMinutes) {
                            scheduleAlarm(context, ev, ev.computeNextOccurrence(nowMillis + minutes * 60000L + 1), minutes, nowMillis);
                        }
                    } else {
                        scheduleAlarm(context, ev, ev.computeNextOccurrence(nowMillis + 1), 0, nowMillis);
                    }
                }
            } finally {
                // Closed in finally so the local store is released even when a read throws.
                reminderApiLocal.close();
            }

        } catch (Exception e) {
            // Any exception, whether from one reminder or from the store, ends the whole pass, and
            // alarms already set stay in place.
            e.printStackTrace();
        }
    }


}
