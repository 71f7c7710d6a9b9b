package ir.meltefen;

/**
 * Switches for the ad code's log output: API traffic, banner (primary) and popup (secondary)
 * results, item details and the popup's clicks. All off in the app.
 */
public abstract class DebugSettings {
    public static boolean logApi = false;
    public static boolean logPrimary = false;
    public static boolean logSecondary = false;
    public static boolean logDetails = false;
    public static boolean logPopup = false;
}
