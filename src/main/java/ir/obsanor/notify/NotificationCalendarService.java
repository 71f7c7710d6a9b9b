/*
 * Foreground service that refreshes the calendar notification once and then stops. onStartCommand
 * first promotes the service with a generic notification (id 3) on API 26 and above, then posts
 * the calendar notification if NotifyManager allows it, then calls stopSelf.
 * NotificationCalendarReciver starts it on API levels below 31.
 */
package ir.obsanor.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import ir.obsanor.data.api.preferences.NotifyManager;

public class NotificationCalendarService extends Service {

    /**
     * Set in onCreate, which runs before onStartCommand, so it is not null there.
     */
    Context appContext;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * Shares the "ObsanorCalendar" channel id with the calendar notification built in
     * NotificationCalendar.
     */
    private void createChannel(String channelId, String channelName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // An existing channel keeps its importance, so whichever of this method and
            // NotificationCalendar.buildNotification creates "ObsanorCalendar" first decides it:
            // NONE here, DEFAULT there.
            NotificationChannel ch = new NotificationChannel(
                    channelId, channelName,
                    NotificationManager.IMPORTANCE_NONE
            );
            ch.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            ch.setShowBadge(false);
            ch.enableLights(false);
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) nm.createNotificationChannel(ch);

        }
    }

    private void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CH_ID = "ObsanorCalendar";
            createChannel(CH_ID, CH_ID);
            Notification n = new NotificationCompat.Builder(this, CH_ID)
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setOngoing(true)
                    .setContentTitle("App is running in background")
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory("service")
                    .build();
            // From API 29 the three-argument startForeground passes the data-sync type; below that
            // level the type cannot be passed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(3, n, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            } else {
                startForeground(3, n);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.w("CalendarService ", "CalendarService onCreate " );
        appContext = getApplicationContext();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.w("CalendarService", "CalendarService onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.w("CalendarService ", "CalendarService start " );
        // Called before any other work, because a service launched with startForegroundService
        // must call startForeground soon or the system stops the app.
        startForegroundNotification();
        if(NotifyManager.getInstance(appContext).isShowNotification() ) {
            NotificationCalendar.issueNotification(appContext);
        }
        stopSelf();
        // With START_NOT_STICKY, the service is not recreated after it stops or is killed until
        // the next start.
        return START_NOT_STICKY;
    }
}
