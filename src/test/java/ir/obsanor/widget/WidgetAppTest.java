/*
 * Places one WidgetApp through ShadowAppWidgetManager and calls onUpdate by hand. It then sends
 * the PendingIntents the widget registered and checks where each one lands. Without the companion
 * package, the broadcast tile leads through DialogBroadcastReceiver to TransparentDialogActivity,
 * whose confirm button opens the store page, and another tile starts ServiceAyatolkorsi. With the
 * package installed, a tile starts the companion's activity directly.
 */
package ir.obsanor.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import info.bramevik.framework.helper.NHelperDateUltimate;
import info.bramevik.framework.helper.NUtilities;

import ir.obsanor.R;
import ir.obsanor.receiver.DialogBroadcastReceiver;
import ir.obsanor.ui.activity.TransparentDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The shortcut widget's date and the intents its buttons send. */
@RunWith(RobolectricTestRunner.class)
public class WidgetAppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * With FLAG_NO_CREATE, the getBroadcast, getActivity and getForegroundService lookups return
     * null instead of creating anything. A lookup only finds a PendingIntent that onUpdate already
     * built with the same request code and an equal intent. On a miss, send() throws
     * NullPointerException and the test fails.
     */
    private static final int FLAGS = PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE;

    private ShadowAppWidgetManager widgets;

    private int place() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        widgets = shadowOf(manager);
        try {
            widgets.createWidget(WidgetApp.class, R.layout.widget_app);
        } catch (NullPointerException placedButNotDrawn) {
            // Robolectric keeps placed widgets per AppWidgetManager instance, and onReceive asks
            // for the one of its Persian-locale context; the widget is placed all the same
        }
        // Each test starts with a fresh Robolectric application and places one widget, so the
        // first id is that widget's id.
        int id = manager.getAppWidgetIds(new android.content.ComponentName(app, WidgetApp.class))[0];
        // onUpdate as APPWIDGET_UPDATE's onReceive calls it, with the application's manager
        new WidgetApp().onUpdate(app, manager, new int[]{id});
        return id;
    }

    private static void send(PendingIntent pi) throws Exception {
        pi.send();
        // send() only queues the delivery; idling the main looper runs the receiver or start, so
        // the next-started intent has been recorded.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void withoutTheCompanionAppTilesAskToInstallIt() throws Exception {
        int id = place();
        // The expected date comes from the same helpers the widget uses, so the check is that the
        // text lands in mtv_widget_date with Persian digits.
        assertEquals(NUtilities.toPersianDigits(new NHelperDateUltimate().getDateText()),
                ((TextView) widgets.getViewFor(id).findViewById(R.id.mtv_widget_date)).getText().toString());

        Intent quran = new Intent(app, DialogBroadcastReceiver.class).setAction("ir.obsanor.ACTION_SHOW_DIALOG_BRARANO");
        send(PendingIntent.getBroadcast(app, 2, quran, FLAGS));
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(TransparentDialogActivity.class.getName(), dialog.getComponent().getClassName());

        TransparentDialogActivity confirm = Robolectric.buildActivity(TransparentDialogActivity.class, dialog).setup().get();
        // The dialog's apply button confirms; it must start the market intent and finish the
        // activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.apply).performClick();
        Intent market = shadowOf(confirm).getNextStartedActivity();
        assertEquals("market://details?id=com.negahetazehco.brarano", market.getDataString());
        assertTrue(confirm.isFinishing());

        send(PendingIntent.getForegroundService(app, 6, new Intent(app, ServiceAyatolkorsi.class), FLAGS));
        assertEquals(ServiceAyatolkorsi.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void withTheCompanionAppTilesOpenItsScreens() throws Exception {
        PackageInfo companion = new PackageInfo();
        companion.packageName = "com.negahetazehco.brarano";
        // Must come before place(), because the PendingIntents are built in onUpdate and the
        // widget picks its targets from whether this package is installed.
        shadowOf(app.getPackageManager()).installPackage(companion);
        place();
        Intent zekr = new Intent().setClassName("com.negahetazehco.brarano",
                "com.negahetazehco.brarano.ui.activity.ActivityZekrShomar");
        send(PendingIntent.getActivity(app, 3, zekr, FLAGS));
        assertEquals("com.negahetazehco.brarano.ui.activity.ActivityZekrShomar",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
