/*
 * Plays one sound at a time, from an app asset or a file path, through a single MediaPlayer field.
 * Each play call first stops and releases the previous player and creates a new one. It then sets
 * the music stream volume from the stored loudness and starts playback once asynchronous
 * preparation finishes. On completion the caller's listener runs if one was given; otherwise
 * releasePlayer frees the player and clears the field.
 */
package ir.obsanor.playSound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import ir.obsanor.azan.data.api.preference.AzanManager;

public class PlaySoundTest {
    private final Context context;
    private final MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer player = null;

    public PlaySoundTest(Context context) {
        this.context = context;
        this.completionListener = null;
    }

    public PlaySoundTest(Context context, MediaPlayer.OnCompletionListener completionListener) {
        this.context = context;
        this.completionListener = completionListener;
    }

    private void applyVolume() {
        PlaySoundUtils.setVolume(context, AzanManager.getInstance(context).getLoudness());
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void stop() {
        if (player != null) {
            try {
                if (player.isPlaying()) {
                    player.stop();
                }

                player.reset();
                player.release();
                player = null;

            } catch (Exception e) {

                e.printStackTrace();
            }
        }

    }

    public void playAsset(String fileName) {


        stop();
        try {

            player = new MediaPlayer();
            // try-with-resources closes the descriptor once setDataSource has returned, which
            // MediaPlayer allows.
            try (AssetFileDescriptor afd = context.getAssets().openFd(fileName)) {
                player.setDataSource(
                        afd.getFileDescriptor(),
                        afd.getStartOffset(),
                        afd.getLength()
                );
            }

            // Player gain stays at full, so audible loudness is set only through the stream volume
            // in applyVolume.
            player.setVolume(1f, 1f);
            applyVolume();

            player.setOnPreparedListener(this::onPreparedAsset);
            player.prepareAsync();
            setCompletionListener();

        } catch (Exception e) {
            // Failures here are only printed, unlike playFile, which rethrows them.
            e.printStackTrace();
        }

    }

    public void playFile(String fileName) {


        stop();
        try {

            player = new MediaPlayer();
            player.setVolume(1.0f, 1.0f);
            player.setDataSource(fileName);
            applyVolume();

            player.setOnPreparedListener(this::onPreparedFile);

            player.prepareAsync();
            setCompletionListener();

        } catch (Exception e) {
            e.printStackTrace();
            // Passed on, so that the caller's own catch clears its playing state.
            throw new IllegalStateException(e);
        }

    }

    /**
     * Starts the player held in the field, not the callback argument.
     */
    private void onPreparedAsset(MediaPlayer player) {

        this.player.start();
    }

    private void onPreparedFile(MediaPlayer player) {
        this.player.start();

    }

    private void releasePlayer(MediaPlayer mp) {
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.reset();
            mp.release();
        }
        player = null;
    }

    private void setCompletionListener() {
        // With a caller-supplied listener this class does not release the player on completion; it
        // stays held until the next stop or play call.
        if (completionListener != null) {
            player.setOnCompletionListener(completionListener);
        } else {
            player.setOnCompletionListener(this::releasePlayer);
        }
    }
}
