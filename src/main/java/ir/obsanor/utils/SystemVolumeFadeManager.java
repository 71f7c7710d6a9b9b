/*
 * Raises the device music-stream volume from a start percentage to an end percentage in 100 steps
 * on the main thread while a MediaPlayer plays. The caller constructs it, passes the player with
 * setMediaPlayer, then calls start, which takes audio focus, sets the starting volume, starts
 * playback and schedules the fade; release cancels the fade, gives up focus and releases the
 * player. Focus changes pause or resume that same player. The fade changes the system stream
 * volume, while the player's own volume is kept at full.
 */
package ir.obsanor.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import ir.obsanor.playSound.MediaPlayerReleaser;

public class SystemVolumeFadeManager {
    private AudioManager audioManager;
    private MediaPlayer mediaPlayer;
    private Context context;
    private Handler handler;
    private Runnable fadeRunnable;
    private AudioManager.OnAudioFocusChangeListener focusListener;

    private int startVolumePercent;
    private int endVolumePercent;
    private int maxVolume;

    private int fadeDurationMs;
    private int fadeSteps;
    private int stepDelayMs;

    private int currentVolume;
    private boolean fading = false;

    public SystemVolumeFadeManager(Context context,
                                   int startVolumePercent,
                                   int endVolumePercent) {
        // The default fade length is 40000 ms, which gives 400 ms between the 100 steps.
        this(context, startVolumePercent, endVolumePercent, 40000);
    }

    public SystemVolumeFadeManager(Context context,
                                   int startVolumePercent,
                                   int endVolumePercent,
                                   int fadeDurationMs) {
        this.context = context;
        // Percentages outside 0..100 are clamped, so 150 becomes 100 and -5 becomes 0.
        this.startVolumePercent = Math.max(0, Math.min(100, startVolumePercent));
        this.endVolumePercent = Math.max(0, Math.min(100, endVolumePercent));
        this.fadeDurationMs = fadeDurationMs;

        initialize();
    }

    private void initialize() {
        handler = new Handler(Looper.getMainLooper());
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Without an AudioManager, maxVolume stays 0 and start returns at once.
        if (audioManager != null) {
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }

        fadeSteps = 100;
        // Integer division: a duration under 100 ms gives a 0 ms delay, so the steps are posted
        // back to back.
        stepDelayMs = fadeDurationMs / fadeSteps;

        focusListener = focusChange -> handleFocusChange(focusChange);
    }

    public void setMediaPlayer(MediaPlayer player) {
        this.mediaPlayer = player;
    }

    public void start() {
        if (audioManager == null || mediaPlayer == null) return;

        int result = audioManager.requestAudioFocus(focusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        // When focus is not granted, nothing plays and the volume is left untouched.
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) return;

        // Example: maxVolume 15 and 20 percent give 15*20/100 = 3, truncated toward zero.
        currentVolume = (maxVolume * startVolumePercent) / 100;
        setSystemVolume(currentVolume);

        mediaPlayer.setVolume(1.0f, 1.0f);
        if (!mediaPlayer.isPlaying()) mediaPlayer.start();

        startFade();
    }

    private void setSystemVolume(int volume) {
        if (audioManager != null) {
            int safeVolume = Math.max(0, Math.min(maxVolume, volume));
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, safeVolume, 0);
        }
    }

    private void startFade() {
        cancelFade();
        fading = true;

        int start = (startVolumePercent * maxVolume) / 100;
        int end = (endVolumePercent * maxVolume) / 100;

        // A fade that does not rise, including one with equal levels, sets the end volume at once
        // and schedules no steps.
        if (end <= start) {
            setSystemVolume(end);
            fading = false;
            return;
        }

        // Example: a start of 3 and an end of 15 over 100 steps give a step of 0.12, so step 50
        // sets round(3 + 6) = 9.
        float step = (float) (end - start) / fadeSteps;

        fadeRunnable = new Runnable() {
            int i = 0;
            @Override
            public void run() {
                // The runnable stops after the last step or once cancelFade has cleared fading;
                // the exact end volume is written only when the fade was not cancelled.
                if (!fading || i >= fadeSteps) {
                    if (fading) setSystemVolume(end);
                    fading = false;
                    return;
                }

                i++;
                currentVolume = Math.round(start + step * i);
                setSystemVolume(currentVolume);

                handler.postDelayed(this, stepDelayMs);
            }
        };

        handler.post(fadeRunnable);
    }

    public void cancelFade() {
        // fading is reset only after a runnable has been created; before the first fade this
        // method does nothing.
        if (handler != null && fadeRunnable != null) {
            handler.removeCallbacks(fadeRunnable);
            fading = false;
        }
    }

    private void handleFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                try {
                    if (mediaPlayer != null) {
                        mediaPlayer.setVolume(1.0f, 1.0f);
                        if (!mediaPlayer.isPlaying()) mediaPlayer.start();
                    }
                } catch (Exception e) { e.printStackTrace(); }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                try {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.pause();
                } catch (Exception e) { e.printStackTrace(); }
                break;

            // Ducking is handled like a loss: playback is paused rather than lowered.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                try {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.pause();
                } catch (Exception e) { e.printStackTrace(); }
                break;
        }
    }

    public void release() {
        // The fade is cancelled while handler is still set, because cancelFade does nothing once
        // it is null; after release, start returns early because audioManager is null.
        cancelFade();
        if (audioManager != null) audioManager.abandonAudioFocus(focusListener);

        mediaPlayer = MediaPlayerReleaser.release(mediaPlayer);

        focusListener = null;
        handler = null;
        audioManager = null;
        context = null;
    }


}
