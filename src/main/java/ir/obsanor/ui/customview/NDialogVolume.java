/*
 * show() records the current media volume as before and builds a SeekBar from 0 to the stream's
 * maximum. It wraps the bar in a padded frame, puts it in an AlertDialog and returns that dialog.
 * Each drag by the user writes the volume at once. The negative button and cancelling (back or an
 * outside touch) both restore before. Every outcome reaches the listener through report.
 */
package ir.obsanor.ui.customview;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import ir.obsanor.R;

/**
 * Dialog with one slider over the media volume (the stream the azan, alerts and reminders play
 * on). The volume follows the slider at once; "ok" keeps it and reports true, cancel puts back
 * the volume it had and reports false.
 */
public class NDialogVolume {
    public interface OnItemSelectedListener {
        void onSelected(Boolean test);
    }

    private final Activity activity;
    private OnItemSelectedListener listener;

    public NDialogVolume(Activity activity) {
        this.activity = activity;
    }

    public NDialogVolume setListener(OnItemSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public AlertDialog show() {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // This value is captured once per show(), so both cancel paths restore exactly the level
        // the dialog opened with.
        int before = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        SeekBar seekBar = new SeekBar(activity);
        // The range is the stream's own number of steps, so a progress value maps one to one onto
        // a volume index.
        seekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seekBar.setProgress(before);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only changes made by the user move the volume; changes made in code are ignored.
                // FLAG_PLAY_SOUND plays a sample at each step so the level can be heard.
                if (fromUser) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // 24 dp in pixels: at density 2.0 this is 48 px. The bottom is left unpadded because the
        // dialog's buttons follow.
        int pad = (int) (24 * activity.getResources().getDisplayMetrics().density);
        FrameLayout frame = new FrameLayout(activity);
        frame.setPadding(pad, pad, pad, 0);
        frame.addView(seekBar);
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_volume_title)
                .setView(frame)
                .setPositiveButton(R.string.dialog_volume_ok, (d, w) -> report(true))
                .setNegativeButton(R.string.dialog_volume_cancel, (d, w) -> {
                    // Flag 0 restores the level quietly, without the sample sound.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, before, 0);
                    report(false);
                })
                .setOnCancelListener(d -> {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, before, 0);
                    report(false);
                })
                .show();
    }

    private void report(boolean kept) {
        // The listener may be unset; the volume change stands either way.
        if (listener != null) listener.onSelected(kept);
    }
}
