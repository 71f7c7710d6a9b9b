/*
 * Returns ExoPlayer's unset-time constant and never reads the given bandwidth meter.
 */
package app.media;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

public abstract class BandwidthMeterHelper {

    public static long getUnsetTime(BandwidthMeter bandwidthMeter) {
        return C.TIME_UNSET;
    }
}
