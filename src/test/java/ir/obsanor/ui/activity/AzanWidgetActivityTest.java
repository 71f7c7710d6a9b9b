/*
 * Opens AzanWidgetActivity with the extras the azan notification carries: prayerName, isAlert and
 * fromNotification. With a prayer name, the screen shows the name plus " به افق تهران" and plays
 * the chosen muezzin. It holds AzanAudioManager's playing mark while the sound runs, and the
 * ll_play button toggles both the sound and the mark. With an empty name the screen finishes
 * during setup, and nothing is left vibrating or marked as playing even with vibration switched
 * on.
 */
package ir.obsanor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import info.bramevik.framework.helper.NHelperFile;
import ir.obsanor.R;
import ir.obsanor.azan.AzanTestSupport;
import ir.obsanor.azan.data.api.preference.AzanAudioManager;
import ir.obsanor.azan.data.api.preference.AzanManager;
import ir.obsanor.utils.app.NDirectory;

import java.io.File;
import java.time.Duration;

/** The screen: opened from the azan notification it names the prayer and plays the muezzin. */
@RunWith(RobolectricTestRunner.class)
public class AzanWidgetActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void azanScreenNamesThePrayerAndPlaysTheChosenMuezzin() {
        AzanTestSupport.resetSingletons();
        // The permission is granted before the screen is built, so it is already held when the
        // screen starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        String dir = new NDirectory().getMuezzinDirectory(app);
        new File(dir).mkdirs();
        // The bundled file is placed where the muezzin directory expects it, and the playing check
        // depends on it being there.
        NHelperFile.copyAsset(app, "moazenzade.mp3", dir + "moazenzade.mp3");
        // Keyed by context and file Uri rather than by path, as in the sound-list tests; the key
        // has to match the screen's setDataSource call for the shadow to find this 60-second clip.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, android.net.Uri.fromFile(new File(dir + "moazenzade.mp3"))),
                new ShadowMediaPlayer.MediaInfo(60000, 0));

        Intent intent = new Intent(app, AzanWidgetActivity.class)
                .putExtra("prayerName", "اذان ظهر").putExtra("isAlert", false).putExtra("fromNotification", true);
        AzanWidgetActivity screen = Robolectric.buildActivity(AzanWidgetActivity.class, intent).setup().get();
        // Advancing the main looper one second runs anything the screen posted with a delay up to
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("اذان ظهر به افق تهران", ((TextView) screen.findViewById(R.id.tv_reminder_title)).getText().toString());
        // The screen's private "mediaPlayer" field, read by reflection.
        MediaPlayer player = ReflectionHelpers.getField(screen, "mediaPlayer");
        assertTrue(player.isPlaying());
        assertTrue(AzanAudioManager.getInstance(app).isAzanPlaying());

        // paused, it no longer holds the mark that would keep the next azan silent; playing again takes it back
        screen.findViewById(R.id.ll_play).performClick();
        assertFalse(player.isPlaying());
        // While paused, canPlayAzan is true again.
        assertTrue(AzanAudioManager.getInstance(app).canPlayAzan());
        screen.findViewById(R.id.ll_play).performClick();
        assertTrue(player.isPlaying());
        assertTrue(AzanAudioManager.getInstance(app).isAzanPlaying());
    }

    /** A screen that closes at once (no prayer name) starts no vibration and leaves no azan marked as playing. */
    @Test
    public void aScreenClosedAtOnceLeavesNothingRunning() {
        AzanTestSupport.resetSingletons();
        // Vibration is switched on, so a quiet vibrator shows that the early finish keeps it off.
        AzanManager.getInstance(app).setVibration(true);
        Intent intent = new Intent(app, AzanWidgetActivity.class)
                .putExtra("prayerName", "").putExtra("isAlert", false).putExtra("fromNotification", true);
        AzanWidgetActivity screen = Robolectric.buildActivity(AzanWidgetActivity.class, intent).setup().get();
        // The empty prayer name makes the screen finish within setup.
        assertTrue(screen.isFinishing());
        // Idle for a second so any delayed start would already have run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        assertFalse(AzanAudioManager.getInstance(app).isAzanPlaying());
    }
}
