/*
 * Covers the reminder sound settings and the ringing screen, using Robolectric's media player
 * shadow. The settings test picks a ringtone through the picker result and raises the volume one
 * step. It then checks the saved preferences, the music stream level and the preview player. The
 * alarm test opens the ringing screen for a reminder JSON, checks its title, stream volume and
 * looping player, and then taps to dismiss it. Both tests rely on the Before hook so that any data
 * source prepares.
 */
package ir.obsanor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;

import info.bramevik.framework.helper.NHelperPreference;

import ir.obsanor.R;
import ir.obsanor.reminder.data.StructureReminder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Ringtone and volume saved and previewed; the alarm screen rings at the set volume. */
@RunWith(RobolectricTestRunner.class)
public class ReminderSoundTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void everySoundLoads() {
        // Every data source is reported as a 3000 ms clip with no preparation delay, so preparing
        // and starting the player works for any URI.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsSaveTheRingtoneAndVolumeAndPreviewThem() {
        ReminderSettingActivity settings = Robolectric.buildActivity(ReminderSettingActivity.class).setup().get();
        settings.findViewById(R.id.ll_reminder_setting_sound).performClick();
        // Tapping the sound row starts the ringtone picker for a result; the test answers it with
        // a chosen URI.
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/12");
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        // The chosen URI is stored as a string under "ringTonePath".
        assertEquals(tone.toString(), NHelperPreference.getString(app, "ringTonePath", ""));

        settings.findViewById(R.id.img_volume_inc).performClick();
        idle();
        AudioManager audio = settings.getSystemService(AudioManager.class);
        // The preference starts from the default 6, and one tap raises it to 7.
        assertEquals(7, NHelperPreference.getInt(app, "VolumeReminder", 6));
        // Level 7 expects 60 % of the music stream's maximum, using integer division; a maximum of
        // 15, for example, gives 9.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 60 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The preview player is a private field, so it is read by reflection.
        MediaPlayer preview = ReflectionHelpers.getField(settings, "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(preview).getState());
        assertEquals(DataSource.toDataSource(app, tone), shadowOf(preview).getDataSource());

        settings.findViewById(R.id.back_setting_reminder).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void alarmScreenRingsAtTheSetVolumeUntilTapped() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Level 4 is set before the screen opens, and the screen is then expected to set 30 % of
        // the maximum.
        NHelperPreference.putInt(app, "VolumeReminder", 4);
        StructureReminder r = new StructureReminder();
        r.setId(8);
        r.setTitle("دارو");
        r.setDesc("قرص شب");
        r.setStartTime(System.currentTimeMillis());
        Intent ring = new Intent(app, ReminderWidgetActivity.class).putExtra("reminder", r.toJson());
        ReminderWidgetActivity screen = Robolectric.buildActivity(ReminderWidgetActivity.class, ring).setup().get();
        idle();

        AudioManager audio = screen.getSystemService(AudioManager.class);
        assertEquals("دارو", ((android.widget.TextView) screen.findViewById(R.id.tvReminderTitle)).getText().toString());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 30 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The ringing player is started and looping, so it keeps ringing until dismissed.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(screen.mediaPlayer).getState());
        assertTrue(screen.mediaPlayer.isLooping());

        screen.findViewById(R.id.llGo).performClick();
        assertTrue(screen.isFinishing());
        // Tapping llGo finishes the screen and leaves its player field null.
        assertNull(screen.mediaPlayer);
    }
}
