/*
 * Accepts a load error policy and a delay, but its body uses neither.
 */
package app.media;

import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;

public abstract class LoadErrorPolicyHelper {
  public static void configureRetry(
      LoadErrorHandlingPolicy policy, long fallbackSelectionFinishedRebufferDelayMs) {}
}
