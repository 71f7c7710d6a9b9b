package ir.meltefen;

import android.content.Context;
import android.os.Build;

import info.bramevik.framework.lib.NBlib;

/**
 * Where the ad requests go and what they carry: the banner server's base address, the popup
 * server's base address and the publisher key sent as X-BrameVik-Auth, all from the server setting
 * that NBlib reads (assets/hosts.properties), and the device's maker and model.
 */
public class MeltefenInfo {
    /** The setting is the app's, so the caller's context is not needed to read it. */
    public MeltefenInfo(Context context) {
    }

    public String getBaseUrl() {
        return NBlib.de("meltefen.base");
    }

    public String getSecondaryBaseUrl() {
        return NBlib.de("meltefen.secondary");
    }

    public String getToken() {
        return NBlib.de("meltefen.token");
    }

    /** e.g. "samsung SM-A515F" */
    public String getDevice() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
