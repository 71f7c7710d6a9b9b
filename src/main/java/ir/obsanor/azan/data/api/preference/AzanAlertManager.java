/*
 * Reads and writes the alert settings kept in preferences under keys beginning with
 * AzanAlertConfig, through a single lazily built instance. Getters give defaults when a key is
 * unset, and two of them bound the value read. Setters store values unchanged.
 */
package ir.obsanor.azan.data.api.preference;

import android.content.Context;

import info.bramevik.framework.helper.NHelperPreference;

public class AzanAlertManager {
    /**
     * Volatile, so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private static volatile AzanAlertManager instance;
    private final Context context;

    private AzanAlertManager(Context context) {
        // Keeps the application context, so the instance does not hold the caller's activity; the
        // first caller's context is the one used.
        this.context = context.getApplicationContext();
    }

    public static AzanAlertManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AzanAlertManager.class) {
                if (instance == null) {
                    instance = new AzanAlertManager(context);
                }
            }
        }
        return instance;
    }

    public int getAlertTime() {
        // Default 5, clamped to -120..120 on read: a stored 200 gives 120 and -300 gives -120.
        // setAlertTime stores without clamping.
        int value = NHelperPreference.getInt(context, "AzanAlertConfigTime", 5);
        return Math.max(Math.min(value, 120), -120);
    }

    public String getAlertList() {
        // The default empty string makes every contains check in AzanAlertScheduler fail, so no
        // alert is set.
        return NHelperPreference.getString(context, "AzanAlertConfigList", "");
    }

    public int getLoudness() {
        // Default 9. Only the top is capped, so 15 gives 10 while a negative value passes through.
        int value = NHelperPreference.getInt(context, "AzanAlertConfigLoudness", 9);
        return Math.min(value, 10);
    }

    public boolean isIncreasing() {
        return NHelperPreference.getBoolean(context, "AzanAlertConfigIncreasing", false);
    }

    public boolean isVibration() {
        return NHelperPreference.getBoolean(context, "AzanAlertConfigVibration", false);
    }

    /**
     * On: the alert shows only its notification, without the screen or sound.
     */
    public boolean isNotifyEnabled() {
        return NHelperPreference.getBoolean(context, "AzanAlertConfigNotifyOnly", false);
    }

    /**
     * Off: a fired alert alarm only sets the next alarms and shows nothing.
     */
    public boolean isAlertEnabled() {
        return NHelperPreference.getBoolean(context, "AzanAlertConfigEnabled", true);
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        NHelperPreference.putBoolean(context, "AzanAlertConfigNotifyOnly", notifyEnabled);
    }

    public void setAlertEnabled(boolean alertEnabled) {
        NHelperPreference.putBoolean(context, "AzanAlertConfigEnabled", alertEnabled);
    }

    public void setAlertTime(int alertTime) {
        NHelperPreference.putInt(context, "AzanAlertConfigTime", alertTime);
    }

    public void setAlertList(String alertList) {
        NHelperPreference.putString(context, "AzanAlertConfigList", alertList);
    }

    public void setLoudness(int loudness) {
        NHelperPreference.putInt(context, "AzanAlertConfigLoudness", loudness);
    }

    public void setIncreasing(Boolean increasing) {
        NHelperPreference.putBoolean(context, "AzanAlertConfigIncreasing", increasing);
    }

    public void setVibration(Boolean vibration) {
        NHelperPreference.putBoolean(context, "AzanAlertConfigVibration", vibration);
    }
}
