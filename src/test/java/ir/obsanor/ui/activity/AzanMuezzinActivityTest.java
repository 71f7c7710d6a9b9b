/*
 * Runs AzanMuezzinActivity against the StandIn rule's server with the muezzin list laid out in a
 * fixed-size window. setUp resets the singletons, switches StandIn online, registers disk space
 * and copies the bundled moazenzade.mp3 into the muezzin directory, all before building the
 * screen. The tests then download, select and preview the short azan; make the bundled sound fail
 * to open; and fail a download with the server stopped. Private fields are read by reflection, so
 * their names must stay as they are.
 */
package ir.obsanor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import info.bramevik.framework.helper.NHelperFile;
import ir.obsanor.Gestures;
import ir.obsanor.R;
import ir.obsanor.azan.AzanTestSupport;
import ir.obsanor.azan.data.api.preference.AzanMuezzinManager;
import ir.obsanor.playSound.PlaySoundTest;
import ir.obsanor.utils.app.NDirectory;
import standin.StandIn;

import java.io.Closeable;
import java.io.File;

/** Choose a muezzin, download it from the stand-in, preview it; a failed download. */
@RunWith(RobolectricTestRunner.class)
// A phone set to Persian: the texts these tests expect come through the application context,
// which takes the phone's language (the screens take the app's, Persian by default).
@Config(qualifiers = "fa")
public class AzanMuezzinActivityTest {
    @Rule
    public StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();
    private AzanMuezzinActivity activity;
    private String dir;

    @Before
    public void setUp() {
        AzanTestSupport.resetSingletons();
        StandIn.online();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // dir is joined to file names by plain concatenation below, so the returned path must end
        // with a separator.
        dir = new NDirectory().getMuezzinDirectory(app);
        new File(dir).mkdirs();
        // The copy comes before the screen is built, so the list starts with the bundled sound on
        // the device and chosen.
        NHelperFile.copyAsset(app, "moazenzade.mp3", dir + "moazenzade.mp3"); // bundled, entry 1
        activity = Robolectric.buildActivity(AzanMuezzinActivity.class).setup().get();
    }

    /** A view of the list row at this position. */
    private View row(int position, int id) {
        RecyclerView list = activity.findViewById(R.id.rvMuezzins);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2400);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private void downloadRow(int position) {
        row(position, R.id.card).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.apply).performClick();
    }

    @Test
    public void chosenMuezzinIsDownloadedSelectedAndPreviewed() {
        // Before the download, row 1 shows its size and duration in Persian labels.
        assertEquals("حجم: 420 KB", ((TextView) row(1, R.id.subtitleText)).getText().toString());
        assertEquals("مدت: 01:10", ((TextView) row(1, R.id.detailText)).getText().toString());
        downloadRow(1); // "اذان کوتاه", not on the device yet
        File file = new File(dir, "muezzin_short.mp3");
        // Unlike the alert list, the downloaded muezzin stays at row 1, and its play icon shows
        // once the file is there.
        StandIn.await(() -> file.exists() && row(1, R.id.playButtonIcon).getVisibility() == View.VISIBLE);
        // The first request under /muezzin/ must ask for the short azan's file.
        assertEquals("/example-app/muezzin/muezzin_short.mp3", standIn.server.received("/muezzin/").get(0).path);

        // A long press asks about removing it and does not choose it on release.
        Gestures.longPress(row(1, R.id.card));
        // The long-press dialog of this list is titled with R.string.select.
        assertEquals(activity.getString(R.string.select), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.title)).getText().toString());
        // The bundled sound is still the chosen one after the long press.
        assertEquals("moazenzade.mp3", AzanMuezzinManager.getInstance(app).getMuezzin().getFileName());
        ShadowDialog.getLatestDialog().dismiss();

        row(1, R.id.card).performClick();
        assertEquals("muezzin_short.mp3", AzanMuezzinManager.getInstance(app).getMuezzin().getFileName());

        // Registers the downloaded file as a 300 ms clip so the shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(300, 0));
        row(1, R.id.playButtonIcon).performClick();
        StandIn.await(() -> true);
        PlaySoundTest player = ReflectionHelpers.getField(activity, "player");
        assertTrue(player.isPlaying());
    }

    @Test
    public void aSoundThatCannotBeOpenedIsNotLeftMarkedAsPlaying() {
        // Setting this path as the data source throws the IOException, so preparing the bundled
        // sound fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(dir + "moazenzade.mp3"), new java.io.IOException("unreadable"));
        row(0, R.id.playButtonIcon).performClick();
        // playingPosition must be back at -1 after the failure rather than pointing at row 0.
        assertEquals(-1, (int) ReflectionHelpers.getField(activity, "playingPosition"));
    }

    @Test
    public void failedDownloadShowsTheErrorAndKeepsTheChoice() throws Exception {
        // With the server stopped, the download of row 2 cannot succeed.
        standIn.server.stop();
        // StandIn.down() returns a Closeable that try-with-resources closes once the toast has
        // appeared.
        try (Closeable down = StandIn.down()) {
            downloadRow(2);
            StandIn.await(() -> ShadowToast.getLatestToast() != null);
        }
        // The same literal id PinnedResourcesTest uses to read the toast's text.
        TextView text = ShadowToast.getLatestToast().getView().findViewById(2131362910);
        assertEquals(app.getString(R.string.n_show_error_internet), text.getText().toString());
        // The choice stays on id 1, the bundled entry.
        assertEquals(1, AzanMuezzinManager.getInstance(app).getMuezzin().getId());
        // No partial file is left behind for row 2.
        assertFalse(new File(dir, "muezzin_calm.mp3").exists());
    }
}
