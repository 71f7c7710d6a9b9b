package ir.obsanor.neopush;

/**
 * Constants class for Neopush
 */
public abstract class NeopushConstants {
    /**
     * Log tag shared by the push classes. It is not final, so any class can reassign it.
     */
    public static String tag = "Neopush_GCM";
}
