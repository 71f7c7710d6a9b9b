/*
 * Shows DialogAyatolkorsi on a plain activity and checks its title, that its recitation plays, and
 * that a back press both dismisses the dialog and ends the player. The MediaPlayer it creates is
 * captured through ShadowMediaPlayer's create listener, because the test has no other handle on
 * it.
 */
package ir.obsanor.ui.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ir.obsanor.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The Ayat al-Kursi dialog shows the verse, plays its recitation and stops it on back. */
@RunWith(RobolectricTestRunner.class)
public class DialogAyatolkorsiTest {

    @Test
    public void showsVersePlaysAndStopsOnBack() {
        List<MediaPlayer> players = new ArrayList<>();
        // Gives every data source a 60 s duration with no preparation delay, so the shadow player
        // can prepare and play whatever source the dialog sets.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        new DialogAyatolkorsi(activity).show();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.ayatAlKorsiTitle),
                ((TextView) dialog.findViewById(R.id.appDialogTitle)).getText().toString());
        // Takes the last player created, which is the dialog's own if it creates any before
        // showing.
        MediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isPlaying());

        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        // END means the player was released, not only paused or stopped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
