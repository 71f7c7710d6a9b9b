/*
 * Screen wake helpers in two independent styles: a single static WakeLock that acquireLock creates
 * and releaseLock releases, and window flags that keepScreenOn adds to and allowScreenOff clears
 * from an Activity's window. The lock methods catch every exception and only log it, so callers
 * get no signal when acquiring or releasing fails.
 */
package ir.obsanor.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager;

import info.bramevik.framework.helper.NLog;

public abstract class ScreenUtils {

    /**
     * One static lock is shared by every caller. acquireLock and releaseLock act on this same
     * field.
     */
    public static PowerManager.WakeLock wakeLock;

    // Acquire a wake lock that turns the screen on, held for at most one minute
    public static void acquireLock(Context context) {
        NLog.print("acquireLock() !!!");

        try {
            // A lock that is still held is kept as is, so repeated calls within its minute neither
            // stack nor extend the timeout.
            if (wakeLock != null && wakeLock.isHeld()) {
                return; // Already locked
            }

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);


            int flags;
            // From Android 10 (API 29) FULL_WAKE_LOCK is left out of the flag set; below that it
            // is combined with the bright-screen and wake-up flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10+
                flags = PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP;
            } else {
                // Older versions
                flags = PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.FULL_WAKE_LOCK;
            }

            wakeLock = pm.newWakeLock(flags, "SAMPLE_APP:WAKE_LOCK");

            // The 60000 ms timeout releases the lock on its own after one minute even if
            // releaseLock is never called; a later releaseLock then finds it not held and does
            // nothing.
            wakeLock.acquire(60_000); 

            NLog.print("WakeLock acquired successfully");

        } catch (Exception e) {
            NLog.print("Error acquiring wakelock: " + e);
        }
    }

    // Keep screen on
    public static void keepScreenOn(Activity activity) {
        var window = activity.getWindow();

        addWindowFlags(window);
    }

    public static void addWindowFlags (Window window){
        // The mask equals the flag set, so only these four bits change and any other window flags
        // stay as they were.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        );
    }

    // Allow screen to turn off
    public static void allowScreenOff(Activity activity) {
        // Get the window that the activity has
        var window = activity.getWindow();

        // Clear the keep-screen-on and lock screen flags, and fullscreen
        clearWindowFlags(window);
    }

  
    private static void clearWindowFlags(Window window) {
        // Besides the four flags addWindowFlags sets, this also clears FLAG_FULLSCREEN, so
        // allowScreenOff leaves full-screen mode as well.
        window.clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
    }



    // Release WakeLock with check
    public static void releaseLock() {
        NLog.print("releaseLock() !!!");

        try {
            // Checking isHeld first makes a second call, or a call after the timeout, do nothing;
            // the field is not reset to null, and the next acquireLock builds a new lock.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                NLog.print("WakeLock released");
            }
        } catch (Exception e) {
            NLog.print("Error releasing wakelock: " + e);
        }
    }



}
