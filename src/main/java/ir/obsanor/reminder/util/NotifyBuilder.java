/*
 * Turns a StructureReminderNotify into a NotificationCompat.Builder that is not yet built, for the
 * caller to build and post. data.title serves as the channel ID twice: ensureChannel uses it to
 * look up or create the channel on Android 8.0 and later, and each builder is constructed with it.
 * getBuilder sets data.contentIntent as the tap action, while getNewBuilder sets that same intent
 * as a full-screen intent.
 */
package ir.obsanor.reminder.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import compat.NotificationChannelFactory;

import app.debug.NoOpHelper;

import info.bramevik.framework.helper.NLog;

import ir.obsanor.reminder.data.StructureReminderNotify;

public class NotifyBuilder {

    public Context context;
    public NotificationManager notificationManager;

    public NotifyBuilder(Context context, NotificationManager manager) {
        this.context = context;
        notificationManager = manager;
    }

    /**
     * Creates a channel only when none exists under the ID data.title, so a later call for the
     * same title with other text, importance or sound keeps the first settings. The SDK check
     * comes first because getNotificationChannel exists only from Android 8.0, and a null manager
     * skips creation.
     */
    public final void ensureChannel(StructureReminderNotify data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && notificationManager != null
                && notificationManager.getNotificationChannel(data.title) == null) {

            NoOpHelper.doNothing();
            NotificationChannel channel =
                    NotificationChannelFactory.create(
                            data.title,
                            data.text,
                            data.importance);
            channel.setDescription("channel description");
            channel.enableLights(true);
            // From Android 8.0 the sound belongs to the channel, so data.soundUri is attached here
            // with notification usage rather than on the builder.
            AudioAttributes attr = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            channel.setSound(data.soundUri, attr);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public NotificationCompat.Builder getBuilder(final StructureReminderNotify data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NLog.print("getBuilder Build.VERSION.SDK_INT >= 26");
            ensureChannel(data);
            NotificationCompat.Builder notifyBuilder =  new NotificationCompat.Builder(context, data.title);
            notifyBuilder.setContentTitle(data.tag)
                    .setSmallIcon(data.iconResId)
                    .setPriority(data.priority)
                    .setOngoing(data.ongoing)
                    .setCustomContentView(data.remoteViews)
                    .setContentIntent(data.contentIntent);
            return notifyBuilder;

        } else {
            NLog.print("getBuilder");
            NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(context, data.title);
            // Below Android 8.0 there are no channels, so the sound goes on the builder and the
            // channel ID given to the constructor is ignored.
            notifyBuilder.setCustomContentView(data.remoteViews)
                .setContentTitle(data.tag)
                .setSmallIcon(data.iconResId)
                .setPriority(data.priority)
                .setOngoing(data.ongoing)
                .setSound(data.soundUri)
                .setContentIntent(data.contentIntent);
            return notifyBuilder;
        }
    }

    public NotificationCompat.Builder getNewBuilder(final StructureReminderNotify data) {
        NLog.print("getBuilderNew");
        // ensureChannel checks the SDK itself, so this path needs no version check of its own.
        ensureChannel(data);
        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(context, data.title);
        notifyBuilder.setSmallIcon(data.iconResId)
                .setContentTitle(data.tag)
                .setPriority(data.priority)
                .setOngoing(data.ongoing)
                .setSound(data.soundUri)
                .setCustomContentView(data.remoteViews)
                .setFullScreenIntent(data.contentIntent, true);
        return notifyBuilder;
    }

}
