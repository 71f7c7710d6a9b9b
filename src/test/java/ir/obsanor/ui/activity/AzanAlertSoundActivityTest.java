/*
 * Runs AzanAlertSoundActivity against the StandIn rule's server. The test resets the azan
 * singletons, switches StandIn online, registers disk space for external storage and creates the
 * alert directory before building the screen. It then chooses a sound that is not yet on the
 * device and confirms the dialog. It waits until the file exists, checks the request path and the
 * long-press delete dialog, selects the sound, and previews it through the activity's private
 * player.
 */
package ir.obsanor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import ir.obsanor.Gestures;
import ir.obsanor.R;
import ir.obsanor.azan.AzanTestSupport;
import ir.obsanor.azan.data.api.preference.AzanAlertSoundManager;
import ir.obsanor.playSound.PlaySoundTest;
import ir.obsanor.utils.app.NDirectory;
import standin.StandIn;

import java.io.File;

/** Choose an alert sound, download it from the stand-in, preview it. */
@RunWith(RobolectricTestRunner.class)
public class AzanAlertSoundActivityTest {
    /**
     * The rule's server records requests, and standIn.server.received filters them by path prefix.
     */
    @Rule
    public StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();
    private AzanAlertSoundActivity activity;

    /**
     * The list is measured and laid out at 1080x2400 on each call so that view holders exist;
     * findViewHolderForAdapterPosition returns null for a position that is not laid out.
     */
    private View row(int position, int id) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2400);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void chosenAlertSoundIsDownloadedSelectedAndPreviewed() {
        // Fresh singletons keep a sound chosen in an earlier test from showing through
        // AzanAlertSoundManager here.
        AzanTestSupport.resetSingletons();
        StandIn.online();
        // Total, free and available counts of 100000 blocks are registered for external storage so
        // a free-space check has figures to read.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        File dir = new File(new NDirectory().getAlertDirectory(app));
        dir.mkdirs();
        activity = Robolectric.buildActivity(AzanAlertSoundActivity.class).setup().get();

        // Row 1 before the download; once downloaded the sound moves to row 0, which is why every
        // later step uses row 0.
        row(1, R.id.card).performClick(); // "بوق کوتاه"
        ShadowDialog.getLatestDialog().findViewById(R.id.apply).performClick();
        File file = new File(dir, "alert_short_beep.mp3");
        // The play icon on row 0 appears only once the downloaded sound heads the list.
        StandIn.await(() -> file.exists() && row(0, R.id.playButtonIcon).getVisibility() == View.VISIBLE);
        assertEquals("/example/alert/alert_short_beep.mp3", standIn.server.received("/alert/").get(0).path);

        // A long press on the downloaded sound asks about deleting it and does not choose it on release.
        Gestures.longPress(row(0, R.id.card));
        assertEquals(activity.getString(R.string.delete_sound_title), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.title)).getText().toString());
        // A long press alone must leave the chosen sound unchanged.
        assertNotEquals("alert_short_beep.mp3", AzanAlertSoundManager.getInstance(app).getAlertSound().getFileName());
        ShadowDialog.getLatestDialog().dismiss();

        row(0, R.id.card).performClick(); // the downloaded sound now heads the list
        assertEquals("alert_short_beep.mp3", AzanAlertSoundManager.getInstance(app).getAlertSound().getFileName());
        // ShadowMediaPlayer only plays sources it has info for; this registers the downloaded
        // file's path with a 300 ms clip and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(300, 0));
        row(0, R.id.playButtonIcon).performClick();
        StandIn.await(() -> true);
        // The private "player" field is read by reflection, so renaming it breaks this test.
        PlaySoundTest player = ReflectionHelpers.getField(activity, "player");
        assertTrue(player.isPlaying());
    }
}
