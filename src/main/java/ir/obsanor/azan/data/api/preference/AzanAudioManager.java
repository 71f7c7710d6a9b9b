/*
 * Tracks whether an azan or an alert is playing. Each flag is held in a field and copied to
 * preferences on every change, so it outlives the process. startAzan takes priority: it stops a
 * playing alert, while startAlert does nothing during an azan. The getters and can-play checks
 * read the fields, so loadSettings must be called to pick up values written to preferences by
 * anything else.
 */
package ir.obsanor.azan.data.api.preference;

import android.content.Context;

import info.bramevik.framework.helper.NHelperPreference;
import info.bramevik.framework.helper.NLog;

public class AzanAudioManager {
    private static final String TAG = "AzanAudioManager";
    /**
     * Not volatile; getInstance is synchronized instead, so building and reading it both happen
     * under the class lock.
     */
    private static AzanAudioManager instance;

    private final Context context;

    private boolean azanPlaying = false;
    private boolean alertPlaying = false;

    private AzanAudioManager(Context context) {
        this.context = context.getApplicationContext();
        // The fields start from the stored values, so a flag left true by an earlier process still
        // reads as true.
        azanPlaying = NHelperPreference.getBoolean(context, "APPCONFIG_is_azan_playing", false);
        alertPlaying = NHelperPreference.getBoolean(context, "APPCONFIG_is_alert_playing", false);
    }

    /**
     * Synchronized on the class, so concurrent first calls build only one instance, using the
     * first caller's application context.
     */
    public static synchronized AzanAudioManager getInstance(Context context) {
        if (instance == null) {
            instance = new AzanAudioManager(context);
        }

        return instance;
    }

    /**
     * Stores each playing flag with its current value, so a flag never stored is written as
     * false.
     */
    public synchronized void initDefaults() {
        NHelperPreference.putBoolean(context, "APPCONFIG_is_azan_playing",
                NHelperPreference.getBoolean(context, "APPCONFIG_is_azan_playing", false));
        NHelperPreference.putBoolean(context, "APPCONFIG_is_alert_playing",
                NHelperPreference.getBoolean(context, "APPCONFIG_is_alert_playing", false));
    }

    /**
     * Reads both flags again from preferences, so the instance follows what was last stored.
     */
    public synchronized void loadSettings() {
        azanPlaying = NHelperPreference.getBoolean(context, "APPCONFIG_is_azan_playing", false);
        alertPlaying = NHelperPreference.getBoolean(context, "APPCONFIG_is_alert_playing", false);
    }

    /**
     * Depends only on azanPlaying; a playing alert does not block another alert.
     */
    public synchronized boolean canPlayAlert() {
        NLog.print(AzanAudioManager.TAG + "  canPlayAlert " + !azanPlaying);
        return !azanPlaying;
    }

    /**
     * Also ignores alertPlaying, since startAzan stops any alert itself.
     */
    public synchronized boolean canPlayAzan() {
        NLog.print(AzanAudioManager.TAG + "  canPlayAzan " + !azanPlaying);
        return !azanPlaying;
    }

    public synchronized boolean isAlertPlaying() {
        NLog.print(AzanAudioManager.TAG + "  isAlertPlaying " + alertPlaying);
        return alertPlaying;
    }

    public synchronized boolean isAzanPlaying() {
        NLog.print(AzanAudioManager.TAG + "  isAzanPlaying " + azanPlaying);
        return azanPlaying;
    }

    /**
     * Returns early while an azan plays, so alertPlaying stays false and no alert can be marked.
     */
    public synchronized void startAlert() {
        NLog.print(AzanAudioManager.TAG + "  startAlert ");

        if(azanPlaying) {
            return;
        }

        alertPlaying = true;
        NHelperPreference.putBoolean(context, "APPCONFIG_is_alert_playing", true);
    }

    /**
     * The azan flag is set before the alert is stopped. stopAlert takes the same lock again, which
     * Java allows because the lock is reentrant.
     */
    public synchronized void startAzan() {
        NLog.print(AzanAudioManager.TAG + "  startAzan ");
        azanPlaying = true;
        NHelperPreference.putBoolean(context, "APPCONFIG_is_azan_playing", true);

        if(alertPlaying){
            stopAlert();
        }
    }

    public synchronized void stopAlert() {
        NLog.print(AzanAudioManager.TAG + "  stopAlert ");
        alertPlaying = false;
        NHelperPreference.putBoolean(context, "APPCONFIG_is_alert_playing", false);
    }

    public synchronized void stopAzan() {
        NLog.print(AzanAudioManager.TAG + "  stopAzan ");
        azanPlaying = false;
        NHelperPreference.putBoolean(context, "APPCONFIG_is_azan_playing", false);
    }
}
