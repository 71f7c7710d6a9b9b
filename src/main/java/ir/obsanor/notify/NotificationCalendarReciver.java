package ir.obsanor.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import info.bramevik.framework.helper.NLog;
import ir.obsanor.data.api.preferences.NotifyManager;

public class NotificationCalendarReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.w("CalendarReciver ", "CalendarReciver start !!!" );
        NLog.printSeparator();
        // After boot, only the alarm is rescheduled, because alarms do not survive a reboot. Any
        // other broadcast, including the daily alarm, refreshes the notification: before API 31
        // through the service, from API 31 here.
        if (!(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))) {
            Intent serviceIntent = new Intent(context, NotificationCalendarService.class);

            // From API 31 an inexact alarm may not start a foreground service from the background,
            // so the service's refresh runs here. From API 26 a background start must go through
            // startForegroundService, and the service must then call startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (NotifyManager.getInstance(context).isShowNotification()) {
                    NotificationCalendar.issueNotification(context);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        } else {
            NotifyUtil.scheduleDailyNotification(context);
        }
    }
}
