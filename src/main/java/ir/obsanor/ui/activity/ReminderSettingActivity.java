/*
 * Lets the user pick the reminder ringtone and a volume level, both kept in shared preferences
 * under "ringTonePath" and "VolumeReminder". onCreate binds the views, and setupListeners restores
 * the saved level into the slider. Releasing the slider or pressing minus/plus changes the level,
 * saves it and previews it. Low levels only vibrate; higher ones play the picked tone, or the
 * bundled beep.mp3 when none loads, through one MediaPlayer field that stopPreviewSound releases
 * before each new preview and on destroy. The picker uses request code 10, and onActivityResult
 * stores its answer.
 */
package ir.obsanor.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.material.slider.Slider;

import info.bramevik.framework.activity.NAppCompatActivity;
import info.bramevik.framework.helper.NHelperPreference;
import info.bramevik.framework.helper.NHelperString;
import info.bramevik.framework.helper.NLog;

import ir.obsanor.R;
import ir.obsanor.data.api.remote.Exeption.ErrorHandlerRemote;
import ir.obsanor.ui.customview.NDialogVolume;
import ir.obsanor.utils.Preference;

import java.io.IOException;

public class ReminderSettingActivity extends NAppCompatActivity implements View.OnClickListener {

    /**
     * The preview player, or null; playPreviewSound stops and releases the previous one before
     * building a new one, so its previews don't overlap.
     */
    private MediaPlayer mediaPlayer;
    private Views ui;
    /**
     * The minus/plus buttons keep this within 0..10; 6 matches the preference default read in
     * setupListeners.
     */
    private int volumeLevel = 6;
    /**
     * Vibrator pattern: the first entry is the delay before starting, then alternating on and off
     * durations in milliseconds.
     */
    public final long[] vibrationPattern = {0, 400, 100, 800, 200, 1500, 500, 2000, 100};
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme();
        setContentView(R.layout.activity_setting_reminder);
        setFullscreen(Preference.isFullScreen(getContext()));
        setKeepScreenOn(Preference.isScreenOn(getContext()));
        ui = new Views();
        ui.llReminderSettingSound = findViewById(R.id.ll_reminder_setting_sound);
        ui.imgVolumeDec = findViewById(R.id.img_volume_dec);
        ui.slider = findViewById(R.id.slider);
        ui.imgVolumeInc = findViewById(R.id.img_volume_inc);
        setupListeners();
    }




    private void showVolumeDialog() {
        new NDialogVolume(getActivity())
                .setListener(new NDialogVolume.OnItemSelectedListener() {
                    @Override
                    public void onSelected(Boolean test) {

                    }
                }).show();
    }

    private void setupListeners() {
        ui.llReminderSettingSound.setOnClickListener(this);
        ui.imgVolumeDec.setOnClickListener(this);
        ui.imgVolumeInc.setOnClickListener(this);
        findViewById(R.id.back_setting_reminder).setOnClickListener(this);
        // Only the release is handled, so dragging doesn't start a preview for every intermediate
        // value.
        ui.slider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {

            }

            @Override
            public void onStopTrackingTouch(Slider slider) {
                // Slider values are floats and the cast truncates, e.g. 6.0 becomes 6.
                volumeLevel = (int) slider.getValue();
                NHelperPreference.putInt(getContext(), "VolumeReminder", volumeLevel);
                // Level 1 plays the long pattern once (repeat index -1) instead of the single 500
                // ms buzz playPreviewSound gives levels below 3.
                if (volumeLevel == 1) {
                    Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(vibrationPattern, -1);
                } else {
                    playPreviewSound();
                }
            }
        });
        // Setting the value from code is not a touch, so restoring the saved level starts no
        // preview.
        volumeLevel = NHelperPreference.getInt(getContext(), "VolumeReminder", 6);
        ui.slider.setValue(volumeLevel);
    }

    /**
     * Request code 10 is the one onActivityResult checks before storing the picked URI.
     */
    private void pickRingtone() {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.activity_setting_reminder_sound));
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        startActivityForResult(intent, 10);
    }




    /**
     * Levels 0-2 only vibrate for 500 ms; levels 3-10 play a sound.
     */
    private void playPreviewSound() {
        stopPreviewSound();
        if(volumeLevel < 3){
            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(500);
        }
        if(volumeLevel > 2) {
            mediaPlayer = new MediaPlayer();
            // The saved value is the picked tone's full URI string; an empty value or a failed
            // setDataSource falls through to the bundled beep.
            String mSelectedRingTonePath = NHelperPreference.getString(getContext(), "ringTonePath", "");
            boolean isUseCustome;
            if (!NHelperString.isNullOrEmpty(mSelectedRingTonePath)) {
                isUseCustome = true;
                try {
                    Uri selectedRingTone = Uri.parse(mSelectedRingTonePath);
                    mediaPlayer.setDataSource(getApplicationContext(), selectedRingTone);
                } catch (IOException e) {
                    ErrorHandlerRemote.logException(e);
                    isUseCustome = false;
                }
            } else {
                isUseCustome = false;
            }
            // Fall back to the bundled beep when no picked tone could be loaded
            if (!isUseCustome) {
                try {
                    AssetFileDescriptor afd = getContext().getAssets().openFd("beep.mp3");
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                    isUseCustome = true;
                } catch (IOException e) {
                    ErrorHandlerRemote.logException(e);
                    isUseCustome = false;
                }
            }

            // Here the flag means some data source was set, picked tone or beep; with none, the
            // new player is left unprepared.
            if (isUseCustome) {
                mediaPlayer.setVolume(100f, 100f);
                AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Maps the level onto the music stream as (level - 1) × 10 percent of its maximum,
                // integer-divided: with a maximum of 15, level 6 gives 5 × 10 × 15 / 100 = 7 and
                // level 10 gives 13. This sets the device's music stream volume, not just this
                // player's.
                int streamVolume = (volumeLevel > 1 ? (volumeLevel - 1) : 0) * 10 * maxVolume / 100;
                am.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 8);
                try {
                    // prepareAsync returns before the player is ready, so playback starts in
                    // onPrepared; on completion the player releases itself.
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                        }
                    });
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    mediaPlayer.prepareAsync();
                } catch (Exception e) {
                    ErrorHandlerRemote.logException(e);
                }
            }
        }
    }

    /**
     * stop() throws IllegalStateException in states that don't allow stopping, such as while
     * preparing; catching it separately lets release still run and the field still be cleared.
     */
    protected void stopPreviewSound() {
        try {
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.stop();
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NLog.print("requestCode " + requestCode);
        NLog.print("resultCode " + resultCode);

        // Only a confirmed pick is stored; cancelling or a null URI keeps the previous tone.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (pickedUri != null) {
                NLog.print("ringTonePath " + pickedUri.getPath());
                NHelperPreference.putString(getContext(),"ringTonePath", pickedUri.toString());
            }
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_reminder_setting_sound:
                pickRingtone();
                break;
            case R.id.img_volume_dec:
                // Both buttons clamp at the limits but still preview, so pressing at 0 or 10
                // replays the current level.
                if(volumeLevel > 0){
                    volumeLevel -= 1;
                    NHelperPreference.putInt(getContext(), "VolumeReminder", volumeLevel);
                    ui.slider.setValue(volumeLevel);
                }
                playPreviewSound();
                break;
            case R.id.img_volume_inc:
                if(volumeLevel < 10){
                    volumeLevel += 1;
                    NHelperPreference.putInt(getContext(), "VolumeReminder", volumeLevel);
                    ui.slider.setValue(volumeLevel);
                }
                playPreviewSound();
                break;
            case R.id.back_setting_reminder:
                finish();
                break;
            case R.id.tv_reminder_setting_volume:
                showVolumeDialog();
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases any playing preview so the player doesn't outlive the screen.
        stopPreviewSound();
    }
    /**
     * Holds the views looked up in onCreate.
     */
    private class Views {
        LinearLayout llReminderSettingSound;
        ImageView imgVolumeDec;
        Slider slider;
        ImageView imgVolumeInc;
    }
}
