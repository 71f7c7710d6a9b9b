/*
 * Draws the prayer-times home-screen widget on each update. onUpdate switches resources to
 * Persian, builds a widget_owghat layout, and loads colour, transparency and digit settings into
 * fields. It then fills the date and six rows from MyPrayTime, highlights the first time not yet
 * passed, and writes how long remains until it. Finally it sets the background, binds the refresh,
 * open-app and settings clicks, and pushes one layout to all ids. The refresh click starts
 * ServiceOwghat, which redraws the rows through the same static id arrays.
 */
package ir.obsanor.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;

import info.bramevik.framework.helper.NHelperDateUltimate;
import info.bramevik.framework.helper.NHelperString;
import info.bramevik.framework.helper.NUtilities;

import ir.obsanor.R;
import ir.obsanor.data.api.preferences.WidgetManager;
import ir.obsanor.ui.activity.ConfigWidgetOwghatActivity;
import ir.obsanor.ui.activity.StartupActivity;
import ir.obsanor.utils.ColorTransparentUtils;
import ir.obsanor.utils.MyPrayTime;

import java.util.Calendar;
import java.util.Locale;

/**
 * Prayer-times widget. Both id arrays are indexed by slot 0..5 (fajr, sunrise, dhuhr, sunset,
 * Maghrib, midnight; the ids of slots 3 and 4 carry each other's names) and are also read by
 * ServiceOwghat. Their order must match the getters used in both classes and prayerName.
 */
public class WidgetOwghat extends AppWidgetProvider {
    /**
     * Keeps exactly six entries. updateHighlight loops over this array's length, while
     * setPrayerTimes, setPrayerRow callers and ServiceOwghat use fixed indexes 0..5, so changing
     * the count breaks one side.
     */
    public static final int[] prayerTimeViewIds = {
            R.id.mtv_widget_owghat_time_fajr,
            R.id.mtv_widget_owghat_time_sunrise,
            R.id.mtv_widget_owghat_time_dhuhr,
            R.id.mtv_widget_owghat_time_maghrib,
            R.id.mtv_widget_owghat_time_sunset,
            R.id.mtv_widget_owghat_time_midnight
    };

    public static final int[] prayerNameViewIds = {
            R.id.tv_widget_owghat_prayer_fajr,
            R.id.tv_widget_owghat_prayer_sunrise,
            R.id.tv_widget_owghat_prayer_dhuhr,
            R.id.tv_widget_owghat_prayer_maghrib,
            R.id.tv_widget_owghat_prayer_sunset,
            R.id.tv_widget_owghat_prayer_midnight
    };
    
    /**
     * These fields are filled by loadSettings in onUpdate before populateViews and setBackground
     * read them.
     */
    private int backgroundColor;
    private int backgroundOpacity;
    private int textColor;
    private int accentColor;
    private boolean persianDigits;

    /**
     * Returns the first slot whose time is now or later; minutesUntil gives -1 for empty strings,
     * so those are skipped. Example: at 14:00 with fajr 04:30 (-570), sunrise 06:00 (-480), dhuhr
     * 12:10 (-110) and sunset 17:50 (230), it returns 3. When every time has passed it falls back
     * to 0.
     */
    private int currentPrayerIndex(MyPrayTime pt) {
        Calendar cal = Calendar.getInstance();
        int hNow = cal.get(Calendar.HOUR_OF_DAY);
        int mNow = cal.get(Calendar.MINUTE);
        String[] times = new String[]{
                pt.getFajr(),
                pt.getSunrise(),
                pt.getDhuhr(),
                pt.getSunset(),
                pt.getMaghrib(),
                pt.getMidnight()
        };
        for (int i = 0; i < times.length; i++) {
            if (minutesUntil(hNow, mNow, times[i]) >= 0) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Recomputes the difference for the chosen slot. After the fallback to 0 this is fajr's
     * negative value. An index outside 0..5 uses an empty string, which minutesUntil turns into
     * -1.
     */
    private int remainingMinutes(int index, MyPrayTime pt) {
        Calendar cal = Calendar.getInstance();
        int hNow = cal.get(Calendar.HOUR_OF_DAY);
        int mNow = cal.get(Calendar.MINUTE);
        String prayerTime;
        switch (index) {
            case 1:
                prayerTime = pt.getSunrise();
                break;
            case 2:
                prayerTime = pt.getDhuhr();
                break;
            case 3:
                prayerTime = pt.getSunset();
                break;
            case 4:
                prayerTime = pt.getMaghrib();
                break;
            case 5:
                prayerTime = pt.getMidnight();
                break;
            case 0:
                prayerTime = pt.getFajr();
                break;
            default:
                prayerTime = "";
                break;
        }
        return minutesUntil(hNow, mNow, prayerTime);
    }

    /**
     * A null or empty time returns -1, so a missing time counts as already passed. Otherwise HH:mm
     * is parsed to minutes since midnight. Example: at 05:20, a fajr of 04:30 gives 270 - 320 =
     * -50. A string without a colon throws.
     */
    private int minutesUntil(int hNow, int mNow, String prayerTime) {
        if (NHelperString.isNullOrEmpty(prayerTime)) {
            return -1;
        }
        String[] parts = prayerTime.split(":");
        int prayerMinutes = Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
        int nowMinutes = hNow * 60 + mNow;
        return prayerMinutes - nowMinutes;
    }

    private String localize(String text) {
        return persianDigits ? NUtilities.toPersianDigits(text) : text;
    }

    /**
     * Android 12 and later require an explicit mutability flag, so FLAG_MUTABLE is added there.
     */
    private PendingIntent activityPendingIntent(Context context, Intent intent, int requestCode) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }

    /**
     * From Android 8 ServiceOwghat is started as a foreground service. It then calls
     * startForeground when its intent is non-null.
     */
    private PendingIntent servicePendingIntent(Context context, Intent intent, int requestCode) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return PendingIntent.getForegroundService(context, requestCode, intent, flags);
        }
        return PendingIntent.getService(context, requestCode, intent, flags);
    }

    /**
     * Example: 135 gives the hour string with 2 followed by the and-string and 15 minutes. 120
     * gives only 2 hours. 0 or any negative value gives an empty string.
     */
    private String formatDuration(Context context, int minutes) {
        int hours = minutes / 60;
        int mins = minutes % 60;
        StringBuilder builder = new StringBuilder();
        if (hours > 0) {
            builder.append(hours).append(" ").append(context.getString(R.string.hour));
            if (mins > 0) {
                builder.append(" ").append(context.getString(R.string.and)).append(" ")
                        .append(mins).append(" ").append(context.getString(R.string.m));
            }
        } else if (mins > 0) {
            builder.append(mins).append(" ").append(context.getString(R.string.m));
        }
        return builder.toString();
    }

    private Context withFarsiLocale(Context context) {
        Locale locale = new Locale("fa");
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
    
    /**
     * Labels in slot order. Case 3 uses the maghrab string and case 4 the sunset string, which
     * matches the view ids of those slots and ServiceOwghat's switch.
     */
    private String prayerName(Context context, int index) {
        switch (index) {
            case 1:
                return context.getString(R.string.prayer_time_sunrise);
            case 2:
                return context.getString(R.string.prayer) + " " + context.getString(R.string.prayer_time_dohr);
            case 3:
                return context.getString(R.string.prayer_time_maghrab);
            case 4:
                return context.getString(R.string.prayer) + " " + context.getString(R.string.prayer_time_sunset);
            case 5:
                return context.getString(R.string.prayer_time_firstNight);
            case 0:
            default:
                return context.getString(R.string.prayer) + " " + context.getString(R.string.prayer_time_fajr);
        }
    }

    private void loadSettings(Context context) {
        backgroundColor = WidgetManager.getInstance(context).getBgColor();
        backgroundOpacity = WidgetManager.getInstance(context).getBgTransparency();
        textColor = WidgetManager.getInstance(context).getTextColor();
        accentColor = WidgetManager.getInstance(context).getActiveTextColor();
        persianDigits = WidgetManager.getInstance(context).isShowPersianNumber();
    }

    /**
     * Colours both the time and the name of a slot. Only activeIndex gets accentColor.
     */
    private void setPrayerHighlight(RemoteViews remoteViews, int index, int activeIndex) {
        int color = index == activeIndex ? accentColor : textColor;
        remoteViews.setInt(prayerTimeViewIds[index], "setTextColor", color);
        remoteViews.setInt(prayerNameViewIds[index], "setTextColor", color);
    }

    /**
     * Only the time goes through localize. The label comes straight from resources.
     */
    private void setPrayerRow(RemoteViews remoteViews, int index, String label, String time) {
        remoteViews.setTextViewText(prayerTimeViewIds[index], localize(time));
        remoteViews.setTextViewText(prayerNameViewIds[index], label);
    }

    /**
     * ColorTransparentUtils.buildColor yields a string for Color.parseColor. If parsing throws
     * IllegalArgumentException, onUpdate's catch skips the update for every widget.
     */
    private void setBackground(RemoteViews remoteViews) {
        remoteViews.setInt(
                R.id.fl_main_widget_owghat,
                "setBackgroundColor",
                Color.parseColor(ColorTransparentUtils.buildColor(backgroundColor, backgroundOpacity))
        );
    }

    private void bindOpenAppClick(Context context, RemoteViews remoteViews) {
        Intent intent = new Intent(context, StartupActivity.class);
        PendingIntent pendingIntent = activityPendingIntent(context, intent, 1);
        remoteViews.setOnClickPendingIntent(R.id.mtv_widget_owghat_title, pendingIntent);
    }

    /**
     * The ids travel in the PendingIntent's extras. With FLAG_UPDATE_CURRENT each update
     * overwrites them with the latest id set, and ServiceOwghat fills views only for this action.
     */
    private void bindRefreshClick(Context context, int[] appWidgetIds, RemoteViews remoteViews) {
        Intent intent = new Intent(context, ServiceOwghat.class);
        intent.setAction("ir.obsanor.widget.ACTION_REFRESH");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        PendingIntent pending = servicePendingIntent(context, intent, 0);

        remoteViews.setOnClickPendingIntent(R.id.btn_widget_owghat_refresh, pending);
    }

    /**
     * Request codes 1 and 2 in activityPendingIntent target different activities, so the open-app
     * and settings clicks stay separate PendingIntents.
     */
    private void bindSettingsClick(Context context, RemoteViews remoteViews) {
        Intent intent = new Intent(context, ConfigWidgetOwghatActivity.class);
        intent.putExtra("openOwghatSettings", true);
        PendingIntent pending = activityPendingIntent(context, intent, 2);

        remoteViews.setOnClickPendingIntent(R.id.btn_widget_owghat_settings, pending);
    }

    private void bindClicks(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, RemoteViews remoteViews) {
        bindRefreshClick(context, appWidgetIds, remoteViews);
        bindOpenAppClick(context, remoteViews);
        bindSettingsClick(context, remoteViews);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(withFarsiLocale(context), intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Any exception that reaches this catch, such as one from setBackground, is only logged.
        // updateAppWidget is then skipped, so the widgets keep their previous content.
        try {
            context = withFarsiLocale(context);

            final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_owghat);
            remoteViews.setTextViewText(R.id.mtv_widget_owghat_title, context.getString(R.string.prayer_time));

            // Must precede populateViews and setBackground, which read the fields it fills.
            loadSettings(context);
            populateViews(context, remoteViews);
            setBackground(remoteViews);
            bindClicks(context, appWidgetManager, appWidgetIds, remoteViews);

            appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Errors here are caught locally, so onUpdate still applies the background and clicks and
     * pushes a partly filled layout.
     */
    private void populateViews(Context context, RemoteViews remoteViews) {
        try {
            remoteViews.setTextViewText(R.id.mtv_widget_date, context.getString(R.string.prayer_time));

            NHelperDateUltimate nHelperDateUltimate = new NHelperDateUltimate();
            remoteViews.setTextViewText(R.id.mtv_widget_date, localize(nHelperDateUltimate.getDateText()));
            remoteViews.setInt(R.id.mtv_widget_date, "setTextColor", accentColor);

            MyPrayTime pt = new MyPrayTime(context, "");
            pt.updateTimes();
            setPrayerTimes(context, remoteViews, pt);
            updateHighlight(context, remoteViews, pt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setPrayerTimes(Context context, RemoteViews remoteViews, MyPrayTime pt) {
        setPrayerRow(remoteViews, 0, prayerName(context, 0), pt.getFajr());
        setPrayerRow(remoteViews, 1, prayerName(context, 1), pt.getSunrise());
        setPrayerRow(remoteViews, 2, prayerName(context, 2), pt.getDhuhr());
        setPrayerRow(remoteViews, 3, prayerName(context, 3), pt.getSunset());
        setPrayerRow(remoteViews, 4, prayerName(context, 4), pt.getMaghrib());
        setPrayerRow(remoteViews, 5, prayerName(context, 5), pt.getMidnight());
    }

    /**
     * The same index drives both the highlight and the notice, so the coloured row is the one the
     * notice names.
     */
    private void updateHighlight(Context context, RemoteViews remoteViews, MyPrayTime pt) {
        int index = currentPrayerIndex(pt);
        for (int i = 0; i < prayerTimeViewIds.length; i++) {
            setPrayerHighlight(remoteViews, i, index);
        }
        int minutes = remainingMinutes(index, pt);
        setNotice(context, remoteViews, index, minutes);
    }
    
    /**
     * The literal placeholders time and namaz in the notice resource are replaced by the duration
     * and the slot's label. An empty duration leaves the notice without a time.
     */
    private void setNotice(Context context, RemoteViews remoteViews, int index, int minutes) {
        String next = prayerName(context, index);
        String durationText = formatDuration(context, minutes);
        String noticeText = context.getString(R.string.remaining_time_notice)
                .replace("time", durationText)
                .replace("namaz", next);
        remoteViews.setTextViewText(R.id.mtv_widget_owghat_next_prayer, localize(noticeText));
        remoteViews.setInt(R.id.mtv_widget_owghat_next_prayer, "setTextColor", textColor);
    }

}
