/*
 * Shows a stored reminder when its alarm broadcast arrives and reschedules all reminders on every
 * broadcast, including boot. onReceive parses the reminder JSON from the "event" extra. On a
 * locked device it goes through launchReminderActivity, which on API 29+ posts the notification
 * and then starts ReminderWidgetActivity under a wakelock, and on older versions only starts the
 * activity. On an unlocked device it posts the notification, and on API 28 and below it also
 * starts the activity. showReminderNotification builds the notification in the app's chosen
 * language.
 */
package ir.obsanor.reminder.receiver;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import info.bramevik.framework.helper.NHelperPreference;
import info.bramevik.framework.helper.NHelperString;
import info.bramevik.framework.helper.NLog;

import ir.obsanor.R;
import ir.obsanor.data.api.preferences.LanguageManager;
import ir.obsanor.reminder.data.StructureReminder;
import ir.obsanor.reminder.data.StructureReminderNotify;
import ir.obsanor.reminder.util.NotifyBuilder;
import ir.obsanor.reminder.util.ReminderScheduler;
import ir.obsanor.ui.activity.ReminderWidgetActivity;
import ir.obsanor.utils.ScreenUtils;
import ir.obsanor.widget.persiandatepicker.util.PersianCalendar;

import java.util.Locale;

public class ReminderReciver extends BroadcastReceiver {
    private static final String TAG = ReminderReciver.class.getSimpleName();


    /**
     * Returns a new context whose resources resolve in the locale held by LanguageManager, so
     * strings and resources in the notification follow the in-app language rather than the system
     * one.
     */
    private Context applyLanguage(Context context) {
        Locale locale = LanguageManager.getInstance(context).getLocale();
        NLog.print("lang "+LanguageManager.getInstance(context).getLanguage());
        // The current configuration is copied first, so only the locale changes and every other
        // setting, such as density or night mode, is kept.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
    
    /**
     * Checks if the device screen is locked
     * @return true if device is locked, false otherwise
     */
    private boolean isDeviceLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        
        boolean isLocked = keyguardManager.isKeyguardLocked();
        // Screen state is only logged; the result depends on the keyguard alone.
        boolean isScreenOn = powerManager.isInteractive();
        
        NLog.print(TAG + " Device locked: " + isLocked + ", Screen on: " + isScreenOn);
        return isLocked;
    }

    /**
     * Used on Android 10+ (API 29+): acquires a wakelock, shows the reminder notification
     * and starts the activity; if the launch fails, the notification alone is shown
     */
    private boolean startActivityWithWakeLock(Context context, StructureReminder structureReminder, Intent intent) {
        // The notification is posted before the launch, so it exists even if startActivity throws.
        // The fallback posts it again with the same id, which replaces the first one rather than
        // adding a second. The method returns false only when both attempts throw.
        try {
            NLog.print(TAG + " Screen is locked, acquiring wakelock");
            ScreenUtils.acquireLock(context);
            
            showReminderNotification(context, structureReminder);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            NLog.print(TAG + " Activity launch failed in Android 10+: " + e);
            
            try {
                showReminderNotification(context, structureReminder);
                return true;
            } catch (Exception notifException) {
                NLog.print(TAG + " Notification also failed: " + notifException);
                return false;
            }
        }
    }

    /**
     * Used on older Android versions: acquires a wakelock if the device is locked
     * and starts the activity directly
     */
    private boolean startActivityLegacy(Context context, Intent intent) {
        try {
            // The wakelock is taken only when the keyguard is up; the launch runs either way.
            if (isDeviceLocked(context)) {
                ScreenUtils.acquireLock(context);
            }
            
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            NLog.print(TAG + " Activity launch failed for legacy Android: " + e);
            return false;
        }
    }

    /**
     * Rebuilds the alarms for all stored reminders through ReminderScheduler. onReceive calls it
     * on every broadcast, so the next alarm is in place before the current reminder is shown.
     */
    private void setNextReminders(Context context) {
        NLog.print(TAG + "  setNextReminders() ");
        ReminderScheduler scheduler = new ReminderScheduler(context);
        scheduler.scheduleAll();
    }


    /**
     * The notification id is the reminder id plus 6000, so reminder 12 gets 6012. Posting the same
     * reminder again replaces its notification instead of stacking a new one.
     */
    private void showReminderNotification(Context context, StructureReminder structureReminder) {
        context = applyLanguage(context);
        int notificationId = structureReminder.getId();

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.item_list_reminder);
        remoteViews.setTextViewText(R.id.tv_reminder_name, structureReminder.getTitle());
        // The time line is filled only when a next occurrence exists; otherwise the view keeps the
        // text from its layout.
        if (structureReminder.computeNextOccurrence() > 0) {
            remoteViews.setTextViewText(R.id.tv_notify_time, new PersianCalendar(structureReminder.computeNextOccurrence()).getTimeText());
        }

        int backgroundRes;
        // Colour codes 0 to 3 give blue, green, red and yellow; any other value, including a
        // negative one, gives the default colour.
        switch (structureReminder.getColor()) {
            case 0:
                backgroundRes = R.color.categoryInputColorBlue;
                break;
            case 1:
                backgroundRes = R.color.categoryInputColorGreen;
                break;
            case 2:
                backgroundRes = R.color.categoryInputColorRed;
                break;
            case 3:
                backgroundRes = R.color.categoryInputColorYellow;
                break;
            default:
                backgroundRes = R.color.categoryInputColorDefault;
                break;
        }

        remoteViews.setInt(R.id.ll_reminder_color, "setBackgroundColor", ContextCompat.getColor(context, backgroundRes));
        remoteViews.setInt(R.id.tv_reminder_name, "setTextColor", ContextCompat.getColor(context, R.color.colorWhite));
        remoteViews.setInt(R.id.tv_notify_time, "setTextColor", ContextCompat.getColor(context, R.color.colorWhite));

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        StructureReminderNotify notifyStructure = new StructureReminderNotify();
        notifyStructure.remoteViews = remoteViews;
        notifyStructure.tag = structureReminder.getTitle();
        notifyStructure.title = "AgendaReminder";
        notifyStructure.text = "AgendaReminder";
        notificationId = notificationId + 6000;
        // An empty or missing "ringTonePath" preference, or one Uri.parse rejects, falls back to
        // the sound bundled in res/raw.
        String ringTonePath = NHelperPreference.getString(context, "ringTonePath", "");
        if (!NHelperString.isNullOrEmpty(ringTonePath)) {
            try {
                notifyStructure.soundUri = Uri.parse(ringTonePath);
            } catch (Exception e) {
                e.printStackTrace();
                notifyStructure.soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.iphone_sound);
            }
        } else {
            notifyStructure.soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.iphone_sound);
        }
        Intent intent = new Intent(context, ReminderWidgetActivity.class);
        intent.putExtra("reminder", structureReminder.toJson());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // From API 31 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added there.
        // FLAG_UPDATE_CURRENT makes a reused request code carry the latest reminder JSON.
        int pendingFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;
        // The request code is the notification id, so each reminder keeps its own PendingIntent
        // and tapping one notification cannot open another reminder's data.
        notifyStructure.contentIntent = PendingIntent.getActivity(context, notificationId, intent, pendingFlags);
        notifyStructure.iconResId= R.drawable.logo_big;


        // 2 is the value of the notification compat PRIORITY_MAX constant, used by builders before
        // notification channels. Importance is set only from API 26, where channels exist.
        notifyStructure.priority = 2;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notifyStructure.importance = NotificationManager.IMPORTANCE_HIGH;
        // Ongoing means the user cannot swipe the notification away; it stays until it is
        // cancelled through its id.
        notifyStructure.ongoing = true;

        NotifyBuilder notifyBuilder = new NotifyBuilder(context, notificationManager);
        Notification notification;
        // The builder is picked by API level: getNewBuilder from API 28 up, getBuilder below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            notification = notifyBuilder.getNewBuilder(notifyStructure).build();
        } else {
            notification = notifyBuilder.getBuilder(notifyStructure).build();
        }

        notificationManager.notify(notificationId, notification);
    }


    /**
     * Returns false when either path reports failure or building the intent throws; onReceive then
     * posts the notification. EXCLUDE_FROM_RECENTS keeps this launch out of the recents list.
     */
    private boolean launchReminderActivity(Context context, StructureReminder structureReminder) {
        try {
            Intent intent = new Intent(context, ReminderWidgetActivity.class);
            intent.putExtra("reminder", structureReminder.toJson());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            // For Android 10+ (API 29+), use wakelock + notification before launching
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android 10+ (API 29+)
                return startActivityWithWakeLock(context, structureReminder, intent);
            } else {
                return startActivityLegacy(context, intent);
            }
        } catch (Exception e) {
            NLog.print(TAG + "  Error starting activity: " + e);
            return false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.w(TAG, "Reminder EventReciver start !!!");

        // A boot broadcast carries no reminder, so it only restores the alarms that the reboot
        // cleared.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            setNextReminders(context);
        } else {
            // Any other action reschedules first, then needs a non-empty "event" extra holding
            // reminder JSON; a missing bundle or extra stops here.
            setNextReminders(context);
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String eventReminderJson = bundle.getString("event");
                if (!NHelperString.isNullOrEmpty(eventReminderJson)) {
                    try {
                        StructureReminder structureReminder = new StructureReminder(eventReminderJson);
                        // Ids of 0 or below are ignored. A parse error or a failure while showing
                        // is caught below and only printed, so the broadcast ends without a
                        // notification.
                        if (structureReminder.getId() > 0) {
                            
                            // Check if device is locked and try direct activity launch
                            boolean locked = isDeviceLocked(context);
                            if (locked) {
                                // Try to launch activity directly when device is locked
                                boolean activityLaunched = launchReminderActivity(context, structureReminder);
                                
                                if (!activityLaunched) {
                                    // Fall back to the notification if the launch fails
                                    NLog.print(TAG + " Activity launch failed, starting service instead");
                                    showReminderNotification(context, structureReminder);
                                }
                            } else {
                                // Device is unlocked, show normal notification
                                showReminderNotification(context, structureReminder);
                            }
                            
                            // A locked device and API 29+ were already handled by the branch above.
                            // On an unlocked device with API 28 and below it takes a wakelock and
                            // starts the activity without EXCLUDE_FROM_RECENTS.
                            if (!locked && Build.VERSION.SDK_INT <= 28) {
                                // The wakelock is taken before startActivity so the screen is on
                                // when the activity opens.
                                ScreenUtils.acquireLock(context);
                                Intent intent1 = new Intent(context, ReminderWidgetActivity.class);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent1.putExtra("reminder", structureReminder.toJson());
                                context.startActivity(intent1);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
