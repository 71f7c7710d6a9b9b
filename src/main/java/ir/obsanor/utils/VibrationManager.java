/*
 * Wraps the system vibrator, taken from VibratorManager's default vibrator on API 31+ and from
 * VIBRATOR_SERVICE on older versions. vibrate sets a flag, and cancelVibration cancels only while
 * that flag is set. release cancels and then drops the vibrator, after which canVibrate is false
 * and vibrate does nothing.
 */
package ir.obsanor.utils;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;

import info.bramevik.framework.helper.NLog;

public class VibrationManager {

    private Vibrator vibrator;
    private Context context;
    private boolean vibrating = false;
    public VibrationManager(Context context) {
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            VibratorManager vibratorManager = (VibratorManager) context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
            if (vibratorManager != null) {
                vibrator = vibratorManager.getDefaultVibrator();
            }
        } else {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
    }

    public void cancelVibration() {
        if (vibrator != null && vibrating) {
            vibrator.cancel();
            vibrating=false;
        }
    }
    public boolean canVibrate() {
        return vibrator != null && vibrator.hasVibrator();
    }
    public void release() {
        cancelVibration();
        vibrator = null;
        context = null;
    }

    public void vibrateAdhan() {
        NLog.print("vibrationManager start vibrateAdhan()");
        long[] pattern = {500, 1000, 500};
        // The waveform alternates off and on durations, starting with off: wait 500 ms, vibrate
        // 1000 ms, pause 500 ms. A repeat index of 1 loops from the 1000 ms buzz until
        // cancelVibration or release.
        vibrate(pattern,1);

    }

    /**
     * A repeat of -1 plays the pattern once; any other value is the pattern index to loop from.
     * API 26+ uses VibrationEffect, and older devices use the legacy overload.
     */
    public void vibrate(long[] pattern, int repeat) {
        if (!canVibrate()) {
            return;
        }
        // The flag is set before the call so a later cancelVibration reaches the system. Only
        // cancelVibration clears it, so it stays true after a non-repeating pattern ends on its
        // own.
        vibrating = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            VibrationEffect effect = VibrationEffect.createWaveform(pattern, repeat);
            vibrator.vibrate(effect);
        } else {
            vibrator.vibrate(pattern, repeat);
        }
    }
}
