/*
 * Thin wrappers over System.out and android.util.Log, all gated by one constant flag. Since that
 * flag is final and false, every method here does nothing.
 */
package info.bramevik.framework.helper;

import android.util.Log;

public abstract class NLog {

    /**
     * Unboxed in each check. Setting it true enables console output from print and printSeparator
     * and Logcat output from the log methods, with logError using the tag APP.
     */
    public static final Boolean enabled = false;

    public static void print(String s) {
        if (enabled) {
            System.out.println("APP:  " + s);
        }
    }

    public static void printSeparator() {
        if (enabled) {
            System.out.println("***************************************");
        }
    }

    public static void logError(String err) {
        if (enabled) {
            Log.e("APP", err);
        }
    }

    public static void logErrorWithTag(String tag, String err) {
        if (enabled) {
            Log.e(tag, err);
        }
    }

    public static void logInfo(String tag, String err) {
        if (enabled) {
            Log.i(tag, err);
        }
    }

    public static void logDebug(String tag, String err) {
        if (enabled) {
            Log.d(tag, err);
        }
    }

    public static void logWarning(String tag, String err) {
        if (enabled) {
            Log.w(tag, err);
        }
    }
}
