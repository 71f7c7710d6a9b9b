/*
 * Stops, resets and releases a MediaPlayer in that order, logging instead of throwing when any
 * step fails. It returns null in every path, so a caller can assign the result back to its field.
 */
package ir.obsanor.playSound;

import android.media.MediaPlayer;
import android.util.Log;

public abstract class MediaPlayerReleaser {

    public static MediaPlayer release(MediaPlayer player) {
        if (player == null) return null;
        try {
            try {
                if (player.isPlaying()) {
                    player.stop();
                }
            } catch (IllegalStateException ignored) {
                // stop() can throw depending on the player's internal state.
                Log.w("MediaPlayerReleaser", "MediaPlayer not in valid state for stop(), skipping stop()");
            }

            try {
                player.reset();
            } catch (Exception resetEx) {
                // Defensive: reset can also fail in broken states.
                Log.w("MediaPlayerReleaser", "Failed to reset MediaPlayer", resetEx);
            }

            // Reached even when stop or reset failed, since their exceptions are caught above.
            player.release();
        } catch (Exception e) {
            Log.w("MediaPlayerReleaser", "Error while releasing MediaPlayer", e);
        }
        return null;
    }
}
