/*
 * Exercises the persistent calendar notification, id 999 on channel ObsanorCalendar. A broadcast
 * to NotificationCalendarReciver posts today's Persian long date as the title, with a content view
 * whose background and drawn date follow NotifyManager's colours and text size. A boot-completed
 * broadcast posts the notification and schedules a daily repeating alarm while showing is on. It
 * does neither once showing is switched off. Native graphics mode gives the date bitmap real
 * pixels to inspect, and NotifyManager's singleton is cleared before each test.
 */
package ir.obsanor.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ir.obsanor.R;
import ir.obsanor.data.api.preferences.NotifyManager;
import ir.obsanor.widget.persiandatepicker.util.PersianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The persistent calendar notification, its daily refresh and boot handling. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationCalendarTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken from this test's application, so the shadows read what this test posted.
     */
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);

    @org.junit.Before
    public void freshSettings() throws Exception {
        // NotifyManager keeps the first test's Application; each test gets its own
        java.lang.reflect.Field f = NotifyManager.class.getDeclaredField("instance");
        // Clearing the private static makes the next getInstance bind to the current application.
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * The alarm's broadcast posts today's date in the chosen colours. From API 31 it starts no
     * foreground service, which an inexact alarm may not do from the background.
     */
    private Notification refreshByAlarm() {
        app.sendBroadcast(new Intent(app, NotificationCalendarReciver.class));
        // Broadcasts are handled on the paused main looper, so it is idled before the results are
        // read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedService());
        // Returns null if nothing was posted under id 999.
        return shadowOf(nm).getNotification(999);
    }

    private View contentOf(Notification n) {
        // Inflating the RemoteViews shows what a device would draw.
        return n.contentView.apply(app, new FrameLayout(app));
    }

    /**
     * The date is a bitmap inside an ImageView, not text, so its colour and size are checked from
     * pixels.
     */
    private Bitmap dateBitmap(View v) {
        return ((BitmapDrawable) ((ImageView) v.findViewById(R.id.txt_calendar_gr_date)).getDrawable()).getBitmap();
    }

    @Test
    public void receiverRefreshesTodaysDateInTheChosenColoursAndSize() {
        // The settings are written before the refresh so the receiver draws with them.
        NotifyManager.getInstance(app).setBgColor(0xFF123456);
        NotifyManager.getInstance(app).setTextColor(Color.RED);
        NotifyManager.getInstance(app).setTextSize(14);
        Notification small = refreshByAlarm();
        assertNotNull(small);
        assertEquals("ObsanorCalendar", small.getChannelId());
        assertTrue((small.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(new PersianCalendar().getPersianLongDate(), small.extras.getString(Notification.EXTRA_TITLE));
        View v = contentOf(small);
        assertEquals(0xFF123456, ((ColorDrawable) v.findViewById(R.id.layout_notification_calendar_bg).getBackground()).getColor());
        Bitmap date = dateBitmap(v);
        // One pixel exactly equal to the text colour is enough; both loops stop at the first
        // match.
        boolean red = false;
        for (int x = 0; x < date.getWidth() && !red; x++)
            for (int y = 0; y < date.getHeight() && !red; y++) red = date.getPixel(x, y) == Color.RED;
        assertTrue("date drawn in the text colour", red);

        // Raising the size from 14 to 30 must make the bitmap more than half again as tall. With
        // integer division, a 20-pixel date needs a height over 30.
        NotifyManager.getInstance(app).setTextSize(30);
        Bitmap big = dateBitmap(contentOf(refreshByAlarm()));
        assertTrue(big.getHeight() > date.getHeight() * 3 / 2);
    }

    @Test
    public void switchedOffStaysOffAfterBootAndOnIsRescheduledDaily() {
        // Limiting the broadcast to the app's package delivers it only to the app's own boot
        // receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertNotNull(shadowOf(nm).getNotification(999));
        AlarmManager am = app.getSystemService(AlarmManager.class);
        // The alarm set at boot repeats once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(am).getNextScheduledAlarm().interval);

        // Showing is switched off, the current notification is removed and the alarm is cancelled.
        // The next boot broadcast must then bring neither back.
        NotifyManager.getInstance(app).setShowNotification(false);
        NotificationCalendar.hideNotification(app);
        NotifyUtil.cancelDailyAlarm(app);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertNull(shadowOf(nm).getNotification(999));
        assertNull(shadowOf(am).getNextScheduledAlarm());
    }
}
