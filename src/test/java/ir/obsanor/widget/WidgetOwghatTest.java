/*
 * Tests WidgetOwghat, ServiceOwghat and ConfigWidgetOwghatActivity under Robolectric. placeWidget
 * clears the cached NLocationManager and WidgetManager singletons, saves a fixed location and
 * places one widget whose id every test uses. Expected times are recomputed with MyPrayTime from
 * that location and compared after Persian-digit conversion. Buttons are tested by looking up the
 * PendingIntent the widget registered, sending it, and reading the next started service or
 * activity from the application shadow.
 */
package ir.obsanor.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import info.bramevik.framework.helper.NHelperDateUltimate;
import info.bramevik.framework.helper.NUtilities;

import ir.obsanor.R;
import ir.obsanor.data.api.preferences.NLocationManager;
import ir.obsanor.ui.activity.ConfigWidgetOwghatActivity;
import ir.obsanor.utils.MyPrayTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

/** The prayer-times widget, its refresh service and its settings button. */
@RunWith(RobolectricTestRunner.class)
public class WidgetOwghatTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager widgets;
    private int id;

    @Before
    public void placeWidget() throws Exception {
        // Each manager keeps a static instance field. Static fields outlive a single test while
        // the application is new each time, so nulling the field makes getInstance build a fresh
        // manager, and settings such as the transparency do not leak between tests.
        for (Class<?> c : new Class<?>[]{NLocationManager.class, ir.obsanor.data.api.preferences.WidgetManager.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // The widget and the test's own MyPrayTime both read this saved location, so they compute
        // times for the same place.
        NLocationManager.getInstance(app).saveLocation("تهران", "تهران", "51.389", "35.689");
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        id = widgets.createWidget(WidgetOwghat.class, R.layout.widget_owghat);
    }

    /** Sends the PendingIntent the widget bound to a button (found by its intent), as a tap does. */
    private void sendClick(Intent target, boolean service) {
        // FLAG_NO_CREATE only finds a PendingIntent the widget already registered. The request
        // codes, 0 for the service and 2 for the activity, must match the ones WidgetOwghat used,
        // or pi is null and send() throws NullPointerException.
        int flags = android.app.PendingIntent.FLAG_NO_CREATE | android.app.PendingIntent.FLAG_MUTABLE;
        android.app.PendingIntent pi = service
                ? android.app.PendingIntent.getForegroundService(app, 0, target, flags)
                : android.app.PendingIntent.getActivity(app, 2, target, flags);
        try {
            pi.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            // Turns the checked CanceledException into a test failure, so callers need no throws
            // clause.
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
    }

    private String text(int viewId) {
        return ((TextView) widgets.getViewFor(id).findViewById(viewId)).getText().toString();
    }

    /**
     * APPWIDGET_UPDATE reaches onUpdate through AppWidgetProvider.onReceive, which asks for the
     * AppWidgetManager of the Persian-locale context; Robolectric keeps placed widgets per manager
     * instance, so the test hands onUpdate the application's manager the way onReceive would.
     */
    @Test
    public void updateDrawsTodaysDateAndTimes() {
        new WidgetOwghat().onUpdate(app, AppWidgetManager.getInstance(app), new int[]{id});
        assertEquals(NUtilities.toPersianDigits(new NHelperDateUltimate().getDateText()), text(R.id.mtv_widget_date));
        // Computes the expected times independently from the saved location, so the assertions
        // check what the widget put in each view rather than fixed strings.
        MyPrayTime pt = new MyPrayTime(app, "");
        pt.updateTimes();
        assertEquals(NUtilities.toPersianDigits(pt.getFajr()), text(R.id.mtv_widget_owghat_time_fajr));
        assertEquals(NUtilities.toPersianDigits(pt.getDhuhr()), text(R.id.mtv_widget_owghat_time_dhuhr));
        assertEquals(NUtilities.toPersianDigits(pt.getMidnight()), text(R.id.mtv_widget_owghat_time_midnight));
        // sunset, then Maghrib, each under its own name
        assertEquals(NUtilities.toPersianDigits(pt.getSunset()), text(WidgetOwghat.prayerTimeViewIds[3]));
        assertEquals("غروب آفتاب", text(WidgetOwghat.prayerNameViewIds[3]));
        assertEquals(NUtilities.toPersianDigits(pt.getMaghrib()), text(WidgetOwghat.prayerTimeViewIds[4]));
        assertEquals("نماز مغرب", text(WidgetOwghat.prayerNameViewIds[4]));
        assertEquals("نماز صبح", text(R.id.tv_widget_owghat_prayer_fajr));
        // The countdown's exact text depends on the current time, so only the Persian word for
        // "until" is required.
        assertTrue(text(R.id.mtv_widget_owghat_next_prayer).contains("تا"));
    }

    @Test
    public void refreshRunsServiceOwghatAndSettingsOpenTheConfigScreen() {
        View widget = widgets.getViewFor(id);
        // The action is part of intent matching, so the lookup finds the refresh PendingIntent
        // only when the same action is set.
        sendClick(new Intent(app, ServiceOwghat.class).setAction("ir.obsanor.widget.ACTION_REFRESH"), true);
        Intent refresh = shadowOf(app).getNextStartedService();
        assertEquals(ServiceOwghat.class.getName(), refresh.getComponent().getClassName());
        assertEquals("ir.obsanor.widget.ACTION_REFRESH", refresh.getAction());

        // the service redraws the widget from a bare layout
        ((TextView) widget.findViewById(R.id.mtv_widget_owghat_time_fajr)).setText("");
        // The fajr time was blanked just before, so the assertion below can only pass if this
        // start command redrew the widget.
        Robolectric.buildService(ServiceOwghat.class, refresh).create().startCommand(0, 1);
        MyPrayTime pt = new MyPrayTime(app, "");
        pt.updateTimes();
        assertEquals(NUtilities.toPersianDigits(pt.getFajr()), text(R.id.mtv_widget_owghat_time_fajr));

        sendClick(new Intent(app, ConfigWidgetOwghatActivity.class), false);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(ConfigWidgetOwghatActivity.class.getName(), settings.getComponent().getClassName());
    }

    /** A restart of the sticky service brings no intent; the service takes it without a crash. */
    @Test
    public void restartWithoutAnIntentDoesNotCrash() {
        ServiceOwghat service = Robolectric.buildService(ServiceOwghat.class).create().get();
        // Calls onStartCommand directly with a null intent, the way the system restarts a sticky
        // service.
        assertEquals(android.app.Service.START_STICKY, service.onStartCommand(null, 0, 1));
    }

    /** Full opacity, which the settings tab's slider reaches, draws the widget on black. */
    @Test
    public void fullOpacityDrawsTheWidgetOnBlack() {
        // Set before onUpdate, since the widget reads it while drawing; placeWidget's singleton
        // reset keeps the value from reaching other tests.
        ir.obsanor.data.api.preferences.WidgetManager.getInstance(app).setBgTransparency(100);
        new WidgetOwghat().onUpdate(app, AppWidgetManager.getInstance(app), new int[]{id});
        // The cast requires the root background to be a ColorDrawable; 0xFF000000 is alpha 255
        // with RGB 0, opaque black.
        assertEquals(0xFF000000, ((android.graphics.drawable.ColorDrawable) widgets.getViewFor(id).findViewById(R.id.fl_main_widget_owghat).getBackground()).getColor());
    }

    /** Configuring a placed widget saves the choices and hands its id back to the launcher. */
    @Test
    public void configureScreenSavesAndReturnsTheWidgetId() {
        Intent configure = new Intent(app, ConfigWidgetOwghatActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        ConfigWidgetOwghatActivity a = Robolectric.buildActivity(ConfigWidgetOwghatActivity.class, configure).setup().get();
        ((android.widget.SeekBar) a.findViewById(R.id.sb_config_widget_bg_transparency)).setProgress(70);
        // This click is expected to leave isShowPersianNumber false after saving.
        a.findViewById(R.id.ll_config_widget_perisan_number).performClick();
        // The positive button must save both choices, set RESULT_OK with the widget id in the
        // result intent, and finish.
        a.findViewById(R.id.txt_btn_positive).performClick();
        assertEquals(70, ir.obsanor.data.api.preferences.WidgetManager.getInstance(app).getBgTransparency());
        assertEquals(false, ir.obsanor.data.api.preferences.WidgetManager.getInstance(app).isShowPersianNumber());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(id, shadowOf(a).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(a.isFinishing());
    }
}
