/*
 * Runs ServiceAyatolkorsi through Robolectric's ServiceController by sending the same intent
 * twice. The first start command must set the WidgetPlayStatus preference to 1, post foreground
 * notification 7 and leave the private mediaPlayer field STARTED. The second must reset the
 * preference to 0, null that field and stop the service itself.
 */
package ir.obsanor.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import org.robolectric.RuntimeEnvironment;

import info.bramevik.framework.helper.NHelperPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The widget's Ayat al-Kursi button starts ServiceAyatolkorsi; a second tap stops the sound. */
@RunWith(RobolectricTestRunner.class)
public class ServiceAyatolkorsiTest {

    @Test
    public void firstTapPlaysTheAssetInTheForegroundSecondTapStopsIt() throws Exception {
        // ShadowMediaPlayer needs media info for a data source before it can prepare; this
        // provider gives every source a 60-second duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), ServiceAyatolkorsi.class);
        ServiceController<ServiceAyatolkorsi> controller = Robolectric.buildService(ServiceAyatolkorsi.class, tap).create();
        ServiceAyatolkorsi service = controller.get();

        controller.startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, NHelperPreference.getInt(service, "WidgetPlayStatus", 0));
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(7, shadowOf(service).getLastForegroundNotificationId());
        MediaPlayer player = (MediaPlayer) getField(service, "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

        controller.startCommand(0, 2);
        assertEquals(0, NHelperPreference.getInt(service, "WidgetPlayStatus", 1));
        assertEquals(null, getField(service, "mediaPlayer"));
        assertEquals(true, shadowOf(service).isStoppedBySelf());
    }

    /**
     * getDeclaredField looks only at the runtime class itself, so renaming mediaPlayer or moving
     * it to a superclass fails here at run time with NoSuchFieldException.
     */
    private static Object getField(Object target, String name) throws Exception {
        java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
