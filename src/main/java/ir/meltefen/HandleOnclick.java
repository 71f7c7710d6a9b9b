/*
 * Reports ad clicks and views to the server, and performs the action tied to a tapped item.
 * sendClick and sendView send the same request: the app's package name and the item's tracking id,
 * sent with the MeltefenInfo token. The two differ only in the path appended to the base URL.
 * isPersian selects the primary or the secondary base URL.
 */
package ir.meltefen;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public abstract class HandleOnclick {
    /**
     * Returns silently when offline, so the click is dropped rather than queued; the server's
     * answer is only logged.
     */
    private static void sendClick(Context context, int id, boolean isPersian) {
        if (!HelperUtil.isNetworkAvailable(context))
            return;

        MeltefenInfo meltefenInfo = new MeltefenInfo(context);
        HashMap<String, String> arg = new HashMap<>();
        arg.put("package", context.getPackageName());
        arg.put("id", String.valueOf(id));

        MeltefenApiManager call = new MeltefenApiManager(context, new OnTaskCompleted() {
            @Override
            public void onSuccess(String result) {
                // With isPersian true and logPrimary false, the else branch still logs when
                // logSecondary is set; with isPersian false, only logSecondary matters.
                if (isPersian && DebugSettings.logPrimary)
                    Log.e("MELTEFEN", "sendClick onSuccess: " + result);
                else if (DebugSettings.logSecondary)
                    Log.e("MELTEFEN", "sendClick onSuccess: " + result);
            }

            @Override
            public void onError(String error) {
                if (isPersian && DebugSettings.logPrimary)
                    Log.e("MELTEFEN", "sendClick onFail: " + error);
                else if (DebugSettings.logSecondary)
                    Log.e("MELTEFEN", "sendClick onFail: " + error);
            }
        }, meltefenInfo.getToken(), arg);
        // The path is "/click" on the base URL chosen by isPersian.
        call.execute(new String[]{(isPersian ? meltefenInfo.getBaseUrl() : meltefenInfo.getSecondaryBaseUrl()) + "/click"});
    }

    /**
     * Same request and logging as sendClick, posted to "/view"; both adapters call it on every row
     * bind with isPersian true.
     */
    public static void sendView(Context context, int id, boolean isPersian) {
        if (!HelperUtil.isNetworkAvailable(context))
            return;

        MeltefenInfo meltefenInfo = new MeltefenInfo(context);
        HashMap<String, String> arg = new HashMap<>();
        arg.put("package", context.getPackageName());
        arg.put("id", String.valueOf(id));

        MeltefenApiManager call = new MeltefenApiManager(context, new OnTaskCompleted() {
            @Override
            public void onSuccess(String result) {
                if (isPersian && DebugSettings.logPrimary)
                    Log.e("MELTEFEN", "sendClick onSuccess: " + result);
                else if (DebugSettings.logSecondary)
                    Log.e("MELTEFEN", "sendClick onSuccess: " + result);
            }

            @Override
            public void onError(String error) {
                if (isPersian && DebugSettings.logPrimary)
                    Log.e("MELTEFEN", "sendClick onFail: " + error);
                else if (DebugSettings.logSecondary)
                    Log.e("MELTEFEN", "sendClick onFail: " + error);
            }
        }, meltefenInfo.getToken(), arg);
        call.execute(new String[]{(isPersian ? meltefenInfo.getBaseUrl() : meltefenInfo.getSecondaryBaseUrl()) + "/view"});
    }

    /**
     * A null item does nothing. getAdId selects the action: 1 opens actionUrl if HelperUtil
     * accepts it, 2 opens the market and package parsed from it, and any other value opens
     * nothing. For any non-null item, sendClick runs afterward, even when the URL was rejected.
     */
    public static void onItemClick(Context context, StructureMeltefen item, boolean isPersian) {
        if (item != null) {
            if (DebugSettings.logDetails)
                Log.i("MELTEFEN", "setOnClick: " + item.getActionUrl() + " " + item.getAdId());
            switch (item.getAdId()) {
                case 1:
                    if (HelperUtil.isValidUrl(item.getActionUrl()))
                        HelperUtil.openUrl(context, item.getActionUrl());
                    break;
                case 2:
                    if (HelperUtil.isValidMarketLink(item.getActionUrl())) {
                        HelperMarketInfo marketInfo = HelperMarketInfo.fromUrl(item.getActionUrl());
                        if (DebugSettings.logDetails) Log.i("MELTEFEN", "marketInfo: " + marketInfo.toString());
                        HelperUtil.openMarket(context, marketInfo.market, marketInfo.packageName);
                    } else {
                        if (DebugSettings.logDetails)
                            Log.e("MELTEFEN", "setOnClick: isValidMarketLink false.");
                    }
                    break;
            }

            sendClick(context, item.getTrackingId(), isPersian);
        }
    }
}
