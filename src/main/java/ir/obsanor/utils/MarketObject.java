package ir.obsanor.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public abstract class MarketObject {
    public static String getMarketName(Context context) {
        String marketName;

        try {
            // Reads "market_name" from the application's manifest meta-data.
            marketName = getMetaDataString(context, "market_name");
        } catch (Exception e) {
            e.printStackTrace();
            // Reached only if getMetaDataString throws. That method catches its own errors, so a
            // missing value gives null or "" instead of this fallback.
            marketName = "Cafebazaar";
        }

        return marketName;
    }

    /**
     * Returns "" when meta-data cannot be read, including when there is none. Returns null when
     * the key is absent.
     */
    private static String getMetaDataString(Context context, String key) {
        String val = "";

        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;

            val = aBundle.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return val;
    }
}
