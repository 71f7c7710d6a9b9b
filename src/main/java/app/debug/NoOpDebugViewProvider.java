package app.debug;

import android.view.SurfaceView;

import com.google.android.exoplayer2.util.DebugViewProvider;

/** Dummy for ExoPlayer: offers no debug preview surface. */
public final class NoOpDebugViewProvider implements DebugViewProvider {
    @Override
    public SurfaceView getDebugPreviewSurfaceView(int width, int height) {
        return null;
    }
}
