/*
 * Offers a hook for reporting enabled video, yet ignores both the listener and the format.
 */
package app.video;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

public abstract class VideoEvents {
    // Does nothing.
    public static void notifyVideoEnabled(VideoRendererEventListener listener, Format format) {}
}
