/*
 * Refreshes prayer-time widgets from a foreground service. onStartCommand switches resources to
 * Persian, reads the text, highlight and digit settings into fields, and promotes itself to the
 * foreground. Then, for each widget id carried in the intent, it builds a widget_owghat layout,
 * fills it through updateViews when the action is ACTION_REFRESH, and pushes it. updateViews
 * writes the date and six prayer rows from MyPrayTime, and updateNextPrayer colours the next
 * upcoming slot and writes the remaining-time notice. Rows are addressed by slot 0..5 through
 * WidgetOwghat's shared id arrays.
 */
package ir.obsanor.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import compat.NotificationChannelFactory;

import info.bramevik.framework.helper.NHelperDateUltimate;
import info.bramevik.framework.helper.NUtilities;

import ir.obsanor.R;
import ir.obsanor.data.api.preferences.WidgetManager;
import ir.obsanor.utils.MyPrayTime;

import java.util.Calendar;
import java.util.Locale;

public class ServiceOwghat extends Service {
    /**
     * A Persian-configured context rebuilt at each start. The getString calls in updateNextPrayer
     * use it.
     */
    Context context;

    private int defaultTextColor;
    private int highlightColor;
    /**
     * Read at each start. It decides whether localize converts digits in the date, times and
     * notice.
     */
    private boolean persianDigits;
    
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = withFarsiLocale(this);

        defaultTextColor = WidgetManager.getInstance(context).getTextColor();
        highlightColor = WidgetManager.getInstance(context).getActiveTextColor();
        persianDigits = WidgetManager.getInstance(context).isShowPersianNumber();

        // Move it to foreground (required for Android 8 and above)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A sticky restart passes a null intent. Foreground promotion is then skipped, and no
            // widget ids are found below.
            if (intent != null) {
                // Start the service in the foreground
                String CHANNEL_ID="Obsanor";
                NotificationChannel notificationChannel = NotificationChannelFactory.create(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_NONE);
                notificationChannel.setShowBadge(false);
                notificationChannel.enableLights(false);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(notificationChannel);
                Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(android.R.drawable.ic_dialog_info)
                        .setOngoing(true)
                        .setContentTitle("App is running in background")
                        .setPriority(1)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .build();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Id 6 differs from the 7 used by ServiceAyatolkorsi, so their notifications
                    // do not replace each other.
                    startForeground(6, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
                } else {
                    startForeground(6, notification);
                }
            }
        }
        
        // Perform the refresh
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        // The ids come from the refresh PendingIntent built in WidgetOwghat.bindRefreshClick.
        int[] appWidgetIds = intent != null ? intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS) : null;

        if (appWidgetIds != null && appWidgetIds.length > 0) {
            for (int widgetId : appWidgetIds) {
                RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_owghat);
                String action = intent.getAction();
                // Any other action still pushes the layout, but without data filled in.
                if ("ir.obsanor.widget.ACTION_REFRESH".equals(action)) {
                    updateViews(views, context);
                }
                appWidgetManager.updateAppWidget(widgetId, views);
            }
            // Reached only when at least one id was supplied.
            stopSelf();
        }

        return START_STICKY;
    }

    /**
     * Exceptions from MyPrayTime or from parsing a time string are caught here. Whatever was
     * already set stays, and the rest of the rows and the notice are skipped.
     */
    private void updateViews(RemoteViews remoteViews, Context context) {
        NHelperDateUltimate nHelperDateUltimate = new NHelperDateUltimate();
        remoteViews.setTextViewText(R.id.mtv_widget_date, localize(nHelperDateUltimate.getDateText()));

        try {
            MyPrayTime pt = new MyPrayTime(context, "");
            pt.updateTimes();

            setPrayerTime(remoteViews, 0, pt.getFajr());
            setPrayerTime(remoteViews, 1, pt.getSunrise());
            setPrayerTime(remoteViews, 2, pt.getDhuhr());
            setPrayerTime(remoteViews, 3, pt.getSunset());
            setPrayerTime(remoteViews, 4, pt.getMaghrib());
            setPrayerTime(remoteViews, 5, pt.getMidnight());

            updateNextPrayer(context, remoteViews, pt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the six times in slot order and stops at the first one not yet passed, keeping its
     * slot in index and its difference in minutes. Example: at 14:00 with dhuhr 12:10 (-110) and
     * sunset 17:50 (230), index becomes 3 and minutes 230. If every time has passed, index stays 0
     * and minutes keeps the last negative difference, so the duration text below is empty.
     */
    private void updateNextPrayer(Context context, RemoteViews remoteViews, MyPrayTime pt) {
        Calendar cal = Calendar.getInstance();
        int hNow = cal.get(Calendar.HOUR_OF_DAY);
        int mNow = cal.get(Calendar.MINUTE);

        int index = 0;
        int minutes = minutesUntil(hNow, mNow, pt.getFajr());
        if (minutes < 0) {
            minutes = minutesUntil(hNow, mNow, pt.getSunrise());
            if (minutes >= 0) {
                index = 1;
            } else {
                minutes = minutesUntil(hNow, mNow, pt.getDhuhr());
                if (minutes >= 0) {
                    index = 2;
                } else {
                    minutes = minutesUntil(hNow, mNow, pt.getSunset());
                    if (minutes >= 0) {
                        index = 3;
                    } else {
                        minutes = minutesUntil(hNow, mNow, pt.getMaghrib());
                        if (minutes >= 0) {
                            index = 4;
                        } else {
                            minutes = minutesUntil(hNow, mNow, pt.getMidnight());
                            if (minutes >= 0) {
                                index = 5;
                            }
                        }
                    }
                }
            }
        }

        String nextPrayerText;
        // The labels match WidgetOwghat.prayerName for the same index, including its names for
        // slots 3 and 4.
        switch (index) {
            case 5:
                nextPrayerText = context.getString(R.string.prayer_time_firstNight);
                break;
            case 4:
                nextPrayerText = context.getString(R.string.prayer) + " " +
                        context.getString(R.string.prayer_time_sunset);
                break;
            case 3:
                nextPrayerText = context.getString(R.string.prayer_time_maghrab);
                break;
            case 2:
                nextPrayerText = context.getString(R.string.prayer) + " " +
                        context.getString(R.string.prayer_time_dohr);
                break;
            case 1:
                nextPrayerText = context.getString(R.string.prayer_time_sunrise);
                break;
            case 0:
            default:
                nextPrayerText = context.getString(R.string.prayer) + " " +
                        context.getString(R.string.prayer_time_fajr);
                break;
        }

        setHighlight(remoteViews, 0, index);
        setHighlight(remoteViews, 1, index);
        setHighlight(remoteViews, 2, index);
        setHighlight(remoteViews, 3, index);
        setHighlight(remoteViews, 4, index);
        setHighlight(remoteViews, 5, index);

        // Example: 230 minutes gives 3 hours and 50 minutes. 60 gives 1 hour with the minute part
        // omitted. 0 or a negative value gives empty text.
        int hours = minutes / 60;
        int mins = minutes % 60;

        StringBuilder timeText = new StringBuilder();
        if (hours > 0) {
            timeText.append(hours).append(" ").append(context.getString(R.string.hour));
            if (mins > 0) {
                timeText.append(" ").append(context.getString(R.string.and)).append(" ")
                        .append(mins).append(" ").append(context.getString(R.string.m));
            }
        } else if (mins > 0) {
            timeText.append(mins).append(" ").append(context.getString(R.string.m));
        }

        // The notice resource holds the literal placeholders time and namaz, which are replaced by
        // the duration and the prayer label.
        String noticeText = context.getString(R.string.remaining_time_notice)
                .replace("time", timeText.toString())
                .replace("namaz", nextPrayerText);
        remoteViews.setTextViewText(R.id.mtv_widget_owghat_next_prayer, localize(noticeText));
    }

    private String localize(String text) {
        return persianDigits ? NUtilities.toPersianDigits(text) : text;
    }

    /**
     * Copies the current configuration with locale fa, so getString on the returned context yields
     * the Persian resources. The passed context keeps its own configuration.
     */
    private Context withFarsiLocale(Context context) {
        Locale locale = new Locale("fa");
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * index is a slot 0..5 into WidgetOwghat.prayerTimeViewIds. A value outside that range throws
     * ArrayIndexOutOfBoundsException.
     */
    private void setPrayerTime(RemoteViews remoteViews, int index, String time) {
        remoteViews.setTextViewText(WidgetOwghat.prayerTimeViewIds[index], localize(time));
    }

    /**
     * Colours both the time view and the name view of a slot. Only activeIndex gets the highlight
     * colour.
     */
    private void setHighlight(RemoteViews remoteViews, int index, int activeIndex) {
        int color = index == activeIndex ? highlightColor : defaultTextColor;
        remoteViews.setInt(WidgetOwghat.prayerTimeViewIds[index], "setTextColor", color);
        remoteViews.setInt(WidgetOwghat.prayerNameViewIds[index], "setTextColor", color);
    }

    /**
     * Parses an HH:mm string into minutes since midnight and subtracts the current time, so a
     * non-negative result is still ahead today. Example: at 12:40, 13:05 gives 785 - 760 = 25. A
     * string without a colon or with non-numeric parts throws, and updateViews catches it.
     */
    private int minutesUntil(int hNow, int mNow, String prayerTime) {
        String[] parts = prayerTime.split(":");
        int prayerMinutes = Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
        int nowMinutes = hNow * 60 + mNow;
        return prayerMinutes - nowMinutes;
    }
}
