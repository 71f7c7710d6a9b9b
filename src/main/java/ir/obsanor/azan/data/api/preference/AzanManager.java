/*
 * Reads and writes the azan settings kept in preferences under keys beginning with AzanConfig,
 * through one lazily built instance. AzanScheduler and AzanAlertScheduler both use it for the azan
 * list. Getters give defaults for unset keys; only getLoudness bounds its result, and only
 * getLocalHour converts its stored form.
 */
package ir.obsanor.azan.data.api.preference;

import android.content.Context;

import info.bramevik.framework.helper.NHelperPreference;

public class AzanManager {

    /**
     * Volatile for the double-checked lock in getInstance, which builds one instance with the
     * first caller's application context.
     */
    private static volatile AzanManager instance;
    private final Context context;

    private AzanManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AzanManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AzanManager.class) {
                if (instance == null) {
                    instance = new AzanManager(context);
                }
            }
        }
        return instance;
    }

    public int getArzeJografi() {
        return NHelperPreference.getInt(context, "AzanConfigArzeJografi", 3);
    }

    public String getAzanList() {
        // The default empty string selects no azan. AzanAlertScheduler also reads this list: with
        // a zero alert offset, events in it get no alert.
        return NHelperPreference.getString(context, "AzanConfigList", "");
    }

    public int getCalcuAsr() {
        return NHelperPreference.getInt(context, "AzanConfigCalcuAsr", 0);
    }

    public double getLocalHour() {
        // Stored as a string and parsed on each call: the default "+3.5" gives 3.5. A stored value
        // that is not a number makes parseDouble throw NumberFormatException.
        return Double.parseDouble(NHelperPreference.getString(context, "AzanConfigLocalHour", "+3.5"));
    }

    public int getLoudness() {
        // Default 9, capped at 10 on read only; setLoudness stores any value.
        int value = NHelperPreference.getInt(context, "AzanConfigLoudness", 9);
        return Math.min(value, 10);
    }

    public int getMohasebeType() {
        return NHelperPreference.getInt(context, "AzanConfigMohasebeType", 1);
    }

    public int getNimeshabType() {
        return NHelperPreference.getInt(context, "AzanConfigNimeshabType", 1);
    }

    public boolean isIncreasing() {
        return NHelperPreference.getBoolean(context, "AzanConfigIncreasing", false);
    }

    public boolean isVibration() {
        return NHelperPreference.getBoolean(context, "AzanConfigVibration", false);
    }

    public boolean isNotifyOnly() {
        // Uses its own key, separate from AzanAlertManager's AzanAlertConfigNotifyOnly, so the
        // azan and alert settings do not affect each other.
        return NHelperPreference.getBoolean(context, "AzanConfigNotifyOnly", false);
    }

    /**
     * Off: the azan screen and notification still come, but the service plays no sound.
     */
    public boolean isSoundEnabled() {
        return NHelperPreference.getBoolean(context, "AzanConfigSound", true);
    }

    /**
     * Off: a fired azan alarm only sets the next alarms and shows nothing.
     */
    public boolean isAzanEnabled() {
        return NHelperPreference.getBoolean(context, "AzanConfigEnabled", true);
    }

    public void setArzeJografi(int arzeJografi) {
        NHelperPreference.putInt(context, "AzanConfigArzeJografi", arzeJografi);
    }

    public void setAzanList(String azanList) {
        NHelperPreference.putString(context, "AzanConfigList", azanList);
    }

    public void setCalcuAsr(int calcuAsr) {
        NHelperPreference.putInt(context, "AzanConfigCalcuAsr", calcuAsr);
    }

    public void setLocalHour(double localHour) {
        // Written as text through String.valueOf, so 3.5 becomes "3.5", which getLocalHour parses
        // back.
        NHelperPreference.putString(context, "AzanConfigLocalHour", String.valueOf(localHour));
    }

    public void setLoudness(int loudness) {
        NHelperPreference.putInt(context, "AzanConfigLoudness", loudness);
    }

    public void setMohasebeType(int mohasebeType) {
        NHelperPreference.putInt(context, "AzanConfigMohasebeType", mohasebeType);
    }

    public void setNimeshabType(int nimeshabType) {
        NHelperPreference.putInt(context, "AzanConfigNimeshabType", nimeshabType);
    }

    public void setNotifyOnly(Boolean notifyOnly) {
        NHelperPreference.putBoolean(context, "AzanConfigNotifyOnly", notifyOnly);
    }

    public void setSoundEnabled(boolean soundEnabled) {
        NHelperPreference.putBoolean(context, "AzanConfigSound", soundEnabled);
    }

    public void setAzanEnabled(boolean azanEnabled) {
        NHelperPreference.putBoolean(context, "AzanConfigEnabled", azanEnabled);
    }

    public void setIncreasing(Boolean increasing) {
        NHelperPreference.putBoolean(context, "AzanConfigIncreasing", increasing);
    }

    public void setVibration(Boolean vibration) {
        NHelperPreference.putBoolean(context, "AzanConfigVibration", vibration);
    }
}
