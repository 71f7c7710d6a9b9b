/*
 * Static hooks around an ExoPlayer track selection: the start, stop and enable callbacks have
 * empty bodies, and the chunk-cancel check always answers false, so no loading chunk is cancelled.
 */
package app.player;

import com.google.android.exoplayer2.source.chunk.Chunk;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;

import java.util.List;

public abstract class TrackSelectionHelper {
    public static void onPlaybackStarted(ExoTrackSelection selection) {}

    public static void setEnabled(ExoTrackSelection selection, boolean enabled) {}

    public static void onPlaybackStopped(ExoTrackSelection selection) {}

    public static boolean shouldCancelChunkLoad(
            ExoTrackSelection selection,
            long playbackPositionUs,
            Chunk loadingChunk,
            List queue) {
        return false;
    }
}
