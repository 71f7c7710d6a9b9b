/*
 * Sets the music stream volume from a loudness level, mapping level v to (v - 1) tenths of the
 * stream maximum.
 */
package ir.obsanor.playSound;

import android.content.Context;
import android.media.AudioManager;

import info.bramevik.framework.helper.NLog;

public abstract class PlaySoundUtils {
    public static void setVolume(Context context, int volume) {

        NLog.print("  setVolume " + volume);

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (maxVolume > 0) {
            // With maxVolume 15, volume 5 gives (4 * 10 * 15) / 100 = 6, and any volume of 1 or
            // less uses 9, giving 1350 / 100 = 13.
            audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    ((volume > 1 ? volume - 1 : 9) * 10 * maxVolume) / 100,
                    AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        } else
            audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    ((volume > 1 ? volume - 1 : 9) * 1000) / 100,
                    AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }
}
