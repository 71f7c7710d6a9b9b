/*
 * Builds low-importance, silent, ongoing notifications on a channel whose id and name are given at
 * construction.
 */
package ir.obsanor.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class NotifyForegroundHelper {

    private final Context appContext;
    private String channelId = "";
    private String channelName = "";

    public NotifyForegroundHelper(Context context, String channelId, String channelName) {
        // Keeps the application context, so an Activity passed in is not retained.
        this.appContext = context.getApplicationContext();
        this.channelId = channelId;
        this.channelName = channelName;
    }

    private void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm == null) return;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("Channel for foreground service notifications");
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setSound(null, null);
            channel.setShowBadge(false);
            // Runs on every build; creating an existing channel again does not change its
            // importance or sound.
            nm.createNotificationChannel(channel);

        }
    }

    public Notification buildNotification(String textTitle, int icon) {
        Notification notify = null;
        // Returns null when the channel id or name is empty, so callers must check the result
        // before posting it or passing it to startForeground.
        if (channelId.isEmpty() || channelName.isEmpty()) return null;
        createChannel();
        // setOnlyAlertOnce makes repeated posts with the same id update the notification without
        // alerting again.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, channelId)
                .setContentTitle(textTitle)
                .setSmallIcon(icon)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOngoing(true)
                .setSound(null)
                .setVibrate(new long[]{0})
                .setOnlyAlertOnce(true);
        notify = builder.build();
        return notify;
    }
}
