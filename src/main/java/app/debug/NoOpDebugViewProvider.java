package app.debug;

import com.google.android.exoplayer2.util.DebugViewProvider;

/** Dummy for ExoPlayer. */
public final class NoOpDebugViewProvider implements DebugViewProvider {}
