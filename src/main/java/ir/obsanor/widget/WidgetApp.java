/*
 * Draws the main home-screen widget. Each onUpdate builds one widget_app layout in a
 * Persian-configured context and pushes it to all given ids. loadSettings runs first, because
 * applyColors and localize read the background, text and digit values it stores in fields.
 * updateDateAndLabels writes the date, weekday icon and tile labels. bindPendingIntents then turns
 * the six intents from buildIntents into PendingIntents and attaches them to tiles; all three
 * arrays share the same index order.
 */
package ir.obsanor.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.widget.RemoteViews;

import info.bramevik.framework.helper.NHelperApp;
import info.bramevik.framework.helper.NHelperDateUltimate;
import info.bramevik.framework.helper.NUtilities;

import ir.obsanor.R;
import ir.obsanor.data.api.preferences.WidgetManager;
import ir.obsanor.receiver.DialogBroadcastReceiver;
import ir.obsanor.ui.activity.StartupActivity;

import java.util.Locale;

public class WidgetApp extends AppWidgetProvider {
    private int backgroundColor;
    private int textColor;
    private boolean persianDigits;
    
    private String localize(String text) {
        return persianDigits ? NUtilities.toPersianDigits(text) : text;
    }

    /**
     * Returns six intents in the order bindClickActions uses: the startup activity, three
     * createLaunchIntent results, and ServiceAyatolkorsi. The ActivityZekrShomar intent is placed
     * at both index 2 and index 3, so both zekr tiles open it.
     */
    private Intent[] buildIntents(Context context) {
        Intent intent0 = new Intent(context, StartupActivity.class);

        Intent intentBrarano1 = createLaunchIntent(context, "ActivitySureList");
        Intent intentBrarano2 = createLaunchIntent(context, "ActivityZekrShomar");
        
        Intent intent4 = createLaunchIntent(context, "ActivityMafatihCategory");

        Intent intent5 = new Intent(context, ServiceAyatolkorsi.class);

        return new Intent[]{intent0, intentBrarano1, intentBrarano2, intentBrarano2, intent4, intent5};
    }

    /**
     * Request codes 1 to 6 are distinct, so the equal intents at indexes 2 and 3 still yield two
     * separate PendingIntents. Equal intents with the same code would resolve to one.
     */
    private PendingIntent[] buildPendingIntents(Context context, Intent[] intents) {
        // Android 12 and later require an explicit mutability flag. FLAG_UPDATE_CURRENT makes a
        // matching existing PendingIntent take the new extras.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;

        PendingIntent pendingIntent0 = PendingIntent.getActivity(context, 1, intents[0], flags);

        PendingIntent pendingIntentBrarano1 = activityOrBroadcast(context, intents[1], 2, flags);
        PendingIntent pendingIntentBrarano2 = activityOrBroadcast(context, intents[2], 3, flags);
        
        PendingIntent pendingIntent3 = activityOrBroadcast(context, intents[3], 4, flags);
        PendingIntent pendingIntent4 = activityOrBroadcast(context, intents[4], 5, flags);

        // From Android 8 the service must be started as a foreground service, and
        // ServiceAyatolkorsi calls startForeground when its intent is non-null.
        PendingIntent pendingIntent5 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? PendingIntent.getForegroundService(context, 6, intents[5], flags)
                : PendingIntent.getService(context, 6, intents[5], flags);

        return new PendingIntent[]{
                pendingIntent0,
                pendingIntentBrarano1,
                pendingIntentBrarano2,
                pendingIntent3,
                pendingIntent4,
                pendingIntent5
        };
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches to onUpdate and the other callbacks with this
        // Persian-configured context.
        super.onReceive(withFarsiLocale(context), intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context = withFarsiLocale(context);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_app);

        loadSettings(context);
        applyColors(remoteViews);
        updateDateAndLabels(context, remoteViews);
        bindPendingIntents(context, remoteViews);

        // One RemoteViews is sent to every id, so all instances of this widget show the same
        // content.
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }

    private void loadSettings(Context context) {
        backgroundColor = WidgetManager.getInstance(context).getBgColor();
        textColor = WidgetManager.getInstance(context).getTextColor();
        persianDigits = WidgetManager.getInstance(context).isShowPersianNumber();
    }

    private void updateDateAndLabels(Context context, RemoteViews remoteViews) {
        NHelperDateUltimate nHelperDateUltimate = new NHelperDateUltimate();
        // Matched by lower-case prefix of the day name. A name matching no prefix keeps wd2, the
        // same icon chosen for fri.
        String dayOfWeek = nHelperDateUltimate.getDayOfWeekName().toLowerCase();
        int dayIconRes = R.drawable.wd2;
        if (dayOfWeek.startsWith("sat")) {
            dayIconRes = R.drawable.wd6;
        } else if (dayOfWeek.startsWith("sun")) {
            dayIconRes = R.drawable.wd0;
        } else if (dayOfWeek.startsWith("mon")) {
            dayIconRes = R.drawable.wd1;
        } else if (dayOfWeek.startsWith("tue")) {
            dayIconRes = R.drawable.wd3;
        } else if (dayOfWeek.startsWith("wed")) {
            dayIconRes = R.drawable.wd4;
        } else if (dayOfWeek.startsWith("thu")) {
            dayIconRes = R.drawable.wd5;
        } else if (dayOfWeek.startsWith("fri")) {
            dayIconRes = R.drawable.wd2;
        }

        remoteViews.setTextViewText(R.id.mtv_widget_date, localize(nHelperDateUltimate.getDateText()));
        remoteViews.setImageViewResource(R.id.miv_widget_version, dayIconRes);
        remoteViews.setTextViewText(R.id.tv_widget_icon0, context.getString(R.string.date));
        remoteViews.setTextViewText(R.id.tv_widget_icon1, context.getString(R.string.quran_content_name));
        remoteViews.setTextViewText(R.id.tv_widget_icon2, context.getString(R.string.zekr));
        remoteViews.setTextViewText(R.id.tv_widget_icon3, context.getString(R.string.supplication));
    }

    private void applyColors(RemoteViews remoteViews) {
        remoteViews.setInt(R.id.fl_main_widget_app, "setBackgroundColor", backgroundColor);
        remoteViews.setInt(R.id.mtv_widget_date, "setTextColor", textColor);
    }

    private void bindPendingIntents(Context context, RemoteViews remoteViews) {
        Intent[] intents = buildIntents(context);
        PendingIntent[] pendingIntents = buildPendingIntents(context, intents);
        bindClickActions(remoteViews, pendingIntents);
    }

    private void bindClickActions(RemoteViews remoteViews, PendingIntent[] pendingIntents) {
        remoteViews.setOnClickPendingIntent(R.id.fl_main_widget_app, pendingIntents[0]);
        remoteViews.setOnClickPendingIntent(R.id.ll_widget_quran, pendingIntents[1]);
        remoteViews.setOnClickPendingIntent(R.id.ll_widget_zekr, pendingIntents[2]);
        remoteViews.setOnClickPendingIntent(R.id.ll_widget_zekr2, pendingIntents[3]);
        remoteViews.setOnClickPendingIntent(R.id.ll_widget_supplication, pendingIntents[4]);
        remoteViews.setOnClickPendingIntent(R.id.fl_widget_ayatolkorsi, pendingIntents[5]);
    }

    /**
     * Makes the same installed-package check as createLaunchIntent, so an activity intent gets
     * getActivity and a receiver intent gets getBroadcast.
     */
    private PendingIntent activityOrBroadcast(Context context, Intent intent, int requestCode, int flags) {
        return NHelperApp.isPackageInstalled(context, "com.negahetazehco.brarano")
                ? PendingIntent.getActivity(context, requestCode, intent, flags)
                : PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }

    /**
     * When the package checked by NHelperApp.isPackageInstalled is present, builds an explicit
     * intent to one of its activities by class name. FLAG_ACTIVITY_NEW_TASK is needed there
     * because the start does not come from an activity. Otherwise returns a broadcast to
     * DialogBroadcastReceiver with the show-dialog action.
     */
    private Intent createLaunchIntent(Context context, String activityName) {
        if (NHelperApp.isPackageInstalled(context, "com.negahetazehco.brarano")) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(
                    "com.negahetazehco.brarano",
                    "com.negahetazehco.brarano.ui.activity." + activityName
            ));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        } else {
            Intent intent = new Intent(context, DialogBroadcastReceiver.class);
            intent.setAction("ir.obsanor.ACTION_SHOW_DIALOG_BRARANO");
            return intent;
        }
    }

    /**
     * Copies the configuration with locale fa, so resource lookups on the returned context give
     * Persian strings.
     */
    private Context withFarsiLocale(Context context) {
        Locale locale = new Locale("fa");
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

}
