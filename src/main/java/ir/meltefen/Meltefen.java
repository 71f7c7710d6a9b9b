/*
 * Requests ad items from the server and hands them either to a MeltefenListener (loadAds) or to a
 * single MeltefenDialog (showPopup). Both send the device id, the language and the MeltefenInfo
 * device string to a base URL plus "/get". Both turn a successful response's data into items
 * through parseItems, which drops market items whose app is already installed. setListener must
 * come before loadAds, or loadAds returns without sending anything. The static flags are shared by
 * all instances, and the list adapters read showDelete when they bind rows.
 */
package ir.meltefen;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Meltefen {
    private Context context;
    private MeltefenInfo info;
    private String deviceId;
    private MeltefenListener listener;
    public static boolean enabled = true;
    /**
     * Static, so setShowDelete on any instance changes it for every adapter; it takes effect for
     * rows bound afterward.
     */
    public static boolean showDelete = false;

    public Meltefen(Context c, String did) {
        context = c;
        deviceId = did;
        info = new MeltefenInfo(context);
    }

    /**
     * Returns true (keep) for every click type except 2. A type-2 item is kept when its URL yields
     * no market info or its package is not installed, so an ad for an app already on the device is
     * dropped.
     */
    private boolean isNotInstalledMarket(Context context, int onClickType, String actionUrl) {
        if (onClickType != 2)
            return true;

        HelperMarketInfo marketInfo = HelperMarketInfo.fromUrl(actionUrl);
        return marketInfo == null || !HelperUtil.isAppInstalled(context, marketInfo.packageName);
    }

    /**
     * Returns null, never an empty list, in these cases: json is null or lacks "items", every item
     * is filtered out, or any exception occurs, such as an entry that is not an object. In that
     * last case one bad entry discards the whole batch. Keys that are absent leave the item's
     * field unset.
     */
    private ArrayList<StructureMeltefen> parseItems(Context context, JSONObject json) {
        try {
            if (json == null || !json.has("items"))
                return null;

            if (DebugSettings.logDetails)
                Log.i("MELTEFEN", "ParserJsonMeltefen " + json.toString());

            JSONArray jsonArray = json.getJSONArray("items");
            ArrayList<StructureMeltefen> items = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jobj = jsonArray.getJSONObject(i);
                StructureMeltefen item = new StructureMeltefen();
                if (jobj.has("image"))
                    item.setImageUrl(jobj.getString("image"));

                if (jobj.has("text"))
                    item.setTitle(jobj.getString("text"));

                if (jobj.has("textBtn"))
                    item.setButtonText(jobj.getString("textBtn"));

                if (jobj.has("id"))
                    item.setTrackingId(jobj.getInt("id"));

                if (jobj.has("onclick_type"))
                    item.setAdId(jobj.getInt("onclick_type"));

                if (jobj.has("url"))
                    item.setActionUrl(jobj.getString("url"));

                // The filter reads getAdId and getActionUrl, so "onclick_type" and "url" must be
                // parsed before this check.
                if (this.isNotInstalledMarket(context, item.getAdId(), item.getActionUrl()))
                    items.add(item);
            }
            return items.isEmpty() ? null : items;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Both setters write static fields and return this for chaining, as in new Meltefen(c,
     * id).setShowDelete(true).setListener(l).
     */
    public Meltefen setShowDelete(boolean showDelete) {
        Meltefen.showDelete = showDelete;
        return this;
    }

    public Meltefen setEnabled(boolean enabled) {
        Meltefen.enabled = enabled;
        return this;
    }

    public void loadAds(int sizeType, int counter) {
        loadAdsForLang(sizeType, counter, "fa");
    }

    /**
     * Returns with no callback at all when no listener is set or the network is down, so callers
     * get neither onSuccess nor onError then. counter is sent as "num".
     */
    public void loadAdsForLang(int sizeType, int counter, String lang) {
        if (listener == null || !HelperUtil.isNetworkAvailable(context)) return;

        HashMap<String, String> arg = new HashMap<>();
        arg.put("deviceid", deviceId);
        arg.put("num", String.valueOf(counter));
        arg.put("sizeType", String.valueOf(sizeType));
        arg.put("lang", lang);
        arg.put("device", info.getDevice());

        MeltefenApiManager call = new MeltefenApiManager(context, new OnTaskCompleted() {
            @Override
            public void onSuccess(String result) {
                if (DebugSettings.logPrimary)
                    Log.i("MELTEFEN", "onSuccess: " + result);

                try {
                    // Each failure has its own code: ListEmpty3 for an empty body, ListEmpty2 when
                    // fromJson returns null, ListEmpty1 when success is false, and ListEmpty4 for
                    // an exception such as a non-JSON body.
                    if (HelperUtil.isNullOrEmpty(result)) {
                        listener.onError("ListEmpty3");
                        return;
                    }

                    StructureMeltefenServer server = StructureMeltefenServer.fromJson(new JSONObject(result));
                    if (server == null) {
                        listener.onError("ListEmpty2");
                        return;
                    }

                    if (server.success) {
                        // parseItems can return null, and that null is passed to onSuccess
                        // unchanged, so the listener must accept null.
                        ArrayList<StructureMeltefen> items = parseItems(context, server.data);
                        listener.onSuccess(items);
                    } else
                        listener.onError("ListEmpty1");

                } catch (Exception e) {
                    // Exceptions thrown by the listener's own onSuccess land here too, so the
                    // listener then also receives onError("ListEmpty4").
                    e.printStackTrace();
                    listener.onError("ListEmpty4");
                }
            }

            @Override
            public void onError(String error) {
                listener.onError(error);
                if (DebugSettings.logPrimary)
                    Log.e("MELTEFEN", "onFail " + error);
            }
        }, info.getToken(), arg);

        call.execute(new String[]{(info.getBaseUrl()) + "/get"});
    }

    public void showPopup(Activity activity) {
        showPopupForLang(activity, "fa");
    }

    /**
     * Needs no listener, and failures are only logged. It posts to the secondary base URL and
     * shows a dialog for the first parsed item only, and only if that item's tracking id is
     * positive. activity is held by the callback and used when the response arrives.
     */
    public void showPopupForLang(Activity activity, String lang) {
        if (DebugSettings.logSecondary)
            Log.i("MELTEFEN", " popup start");
        if (!HelperUtil.isNetworkAvailable(context)) return;

        HashMap<String, String> arg = new HashMap<>();
        arg.put("deviceid", deviceId);
        arg.put("lang", lang);
        arg.put("device", info.getDevice());

        MeltefenApiManager call = new MeltefenApiManager(context, new OnTaskCompleted() {
            @Override
            public void onSuccess(String result) {
                if (DebugSettings.logSecondary)
                    Log.i("MELTEFEN", "onSuccess popup" + result);

                try {
                    if (HelperUtil.isNullOrEmpty(result))
                        return;

                    StructureMeltefenServer server = StructureMeltefenServer.fromJson(new JSONObject(result));
                    if (server != null && server.success) {
                        ArrayList<StructureMeltefen> items = parseItems(context, server.data);
                        if (items != null) {
                            StructureMeltefen item = items.get(0);
                            if (item.getTrackingId() > 0) {
                                MeltefenDialog popup = new MeltefenDialog(activity, item);
                                popup.show();
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                if (DebugSettings.logSecondary)
                    Log.e("MELTEFEN", "onFail " + error);
            }
        }, info.getToken(), arg);

        call.execute(new String[]{(info.getSecondaryBaseUrl()) + "/get"});
    }

    public Meltefen setListener(MeltefenListener listener) {
        this.listener = listener;
        return this;
    }
}
