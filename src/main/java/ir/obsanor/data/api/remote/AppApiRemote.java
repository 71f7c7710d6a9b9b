/*
 * Sends two requests to the app's server and turns the JSON replies into listener callbacks.
 * checkAppStatus posts the messaging token and topics, the theme, the stored location, the market
 * name and a JSON block of device details to a status endpoint. On a successful reply it parses a
 * status model and stores a "cds" flag, a "chowar" setting and any returned user info, which may
 * call logout. fetchServerTime posts the stored city and coordinates and expects a two-part "dte"
 * string back. Both go through ServerLoopj, whose Callback leads to onSuccess or onFail, and
 * failures are reported through the listener's onFail.
 */
package ir.obsanor.data.api.remote;

import android.content.Context;
import android.util.DisplayMetrics;

import info.bramevik.framework.helper.NHelperPreference;
import info.bramevik.framework.helper.NHelperString;
import info.bramevik.framework.helper.NHelperValidator;
import info.bramevik.framework.helper.NLog;
import info.bramevik.framework.lib.NBlib;

import ir.obsanor.R;
import ir.obsanor.core.Constants;
import ir.obsanor.data.api.ServerLoopj;
import ir.obsanor.data.api.preferences.AccountInfoManager;
import ir.obsanor.data.api.preferences.NLocationManager;
import ir.obsanor.data.api.remote.Exeption.ErrorHandlerRemote;
import ir.obsanor.data.model.CityModel;
import ir.obsanor.data.model.ServerModel;
import ir.obsanor.data.model.StatusAppModel;
import ir.obsanor.theme.utils.ThemeUtils;
import ir.obsanor.ui.listeners.CheckTimeListener;
import ir.obsanor.ui.listeners.StatusAppListener;
import ir.obsanor.utils.MarketObject;
import ir.obsanor.utils.Preference;
import ir.obsanor.utils.device.NHelperGetDeviceInfo;
import ir.obsanor.utils.fcm.FcmTopicManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AppApiRemote extends Remote {

    /**
     * A second reference to the Context the base class already holds; the methods below use both
     * this field and getContext.
     */
    Context context;

    public AppApiRemote(Context context) {
        super(context);
        this.context = context;
    }

    public void checkAppStatus(final StatusAppListener listener) {
        try {
            HashMap<String, String> params = new HashMap<>();

            // fid, fit and uthm carry the saved messaging token, the subscribed topics as one
            // string and the selected theme; these short keys are what the server receives.
            params.put("fid", FcmTopicManager.getSavedToken(getContext()));
            params.put("fit", FcmTopicManager.getSubscribedTopicsString(getContext()));
            params.put("uthm", ThemeUtils.getSelectedTheme(getContext()));

            NLocationManager locationManager = NLocationManager.getInstance(getContext());
            CityModel cityModel = locationManager.getLocation();
            // The location is sent as the model's own JSON; when nothing is stored, this is the
            // Tehran fallback from getLocation rather than an empty value.
            params.put("ulo", cityModel != null ? cityModel.toJson() : "");

            // uloid is "1" when no location string is stored and "0" when one is. It is "0" even
            // if getLocation had to fall back because the stored record was incomplete.
            params.put("uloid", locationManager.isLocationEmpty() ? "1" : "0");
            params.put("mrt", MarketObject.getMarketName(context));

            // Device details are gathered in their own try, so a failure here drops only the
            // device parameter and the request still goes out with the rest.
            try {
                JSONObject jObj = new JSONObject();
                NHelperGetDeviceInfo info = new NHelperGetDeviceInfo(getContext());
                jObj.put(getString3(R.string.API_PARK_DEVICE_ID), info.getInfo(getString3(R.string.API_PARK_DEVICE_ID__ANDROID_ID)));
                jObj.put(getString3(R.string.API_PARK_BRAND), info.getInfo(getString3(R.string.API_PARK_BRAND__DEVICE)));
                jObj.put(getString3(R.string.API_PARK_MODEL), info.getInfo(getString3(R.string.API_PARK_MODEL__MODEL)));
                // Unlike the other entries, this one comes from getCommandInfo("su") rather than
                // getInfo.
                jObj.put(getString3(R.string.API_PARK_OS), info.getCommandInfo("su"));
                jObj.put(getString3(R.string.API_PARK_DEVICE_NAME), info.getInfo(getString3(R.string.API_PARK_DEVICE_NAME__DEVICE)));
                jObj.put("mrt", MarketObject.getMarketName(context));
                DisplayMetrics displaysize = context.getResources().getDisplayMetrics();
                if (!NHelperValidator.isNull(displaysize)) {
                    // The size is added only when both dimensions are positive, written as width x
                    // height, so 1080 and 2340 give "1080x2340"; otherwise the key is left out.
                    if (displaysize.widthPixels > 0 && displaysize.heightPixels > 0) {
                        jObj.put(getString3(R.string.API_PARK_SIZE), displaysize.widthPixels + "x" + displaysize.heightPixels);
                    }
                }
                params.put(getString3(R.string.API_PARK_PARAM), jObj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The address is the string NBlib.de returns with "status/check/" appended.
            // ServerLoopj posts params there and reports back through the Callback.
            new ServerLoopj(getContext()).
                    setParams(params).setCallback(new ServerLoopj.Callback() {

                @Override
                public void onSuccess(String resultServer) {
                    try {
                        // The number after the invalid-server message shows which check failed: 4
                        // empty body, 3 no server model, 2 success false, 1 status parse returned
                        // null, 5 any exception.
                        if (!NHelperString.isNullOrEmpty(resultServer)) {
                            JSONObject response = new JSONObject(resultServer);
                            ServerModel serverModel = new ServerModel().parse(response);
                            if (!NHelperValidator.isNull(serverModel)) {
                                if (serverModel.success) {
                                    // parseStatus also saves user info, so the account name may be
                                    // stored and logout called before the listener hears anything.
                                    StatusAppModel mDetail = parseStatus(serverModel.dataObject);

                                    // cds and chowar are stored whenever success is true, even if
                                    // the status parse fails and the listener then gets onFail.
                                    saveCds(serverModel.dataObject);
                                    handleChowar(serverModel.dataObject);

                                    if (!NHelperValidator.isNull(mDetail)) {
                                        listener.onStatusLoaded(mDetail);
                                    } else {
                                        listener.onFail(getString3(R.string.error_invalid_server) + " 1");
                                    }
                                } else {
                                    listener.onFail(getString3(R.string.error_invalid_server) + " 2");
                                }
                            } else {
                                listener.onFail(getString3(R.string.error_invalid_server) + " 3");
                            }
                        } else {
                            listener.onFail(getString3(R.string.error_invalid_server) + " 4");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onFail(getString3(R.string.error_invalid_server) + " 5");
                    }
                }

                @Override
                public void onFail(int code) {
                    NLog.print("ServerLoopj" + " onFail " + code);
                    // The failure code is only logged; the listener receives a general message
                    // from ErrorHandlerRemote.
                    listener.onFail(ErrorHandlerRemote.getErrorMessage(getContext(), ""));
                }
            }).post(NBlib.de("KhB0Mhm6lY9rMguUM2rrLGvZIHbWlwvYl3IXlW==") + "status/check/");

        } catch (Exception e) {
            // Reached when building the parameters or starting the request throws; the listener
            // then gets the message with no number suffix.
            e.printStackTrace();
            listener.onFail(getString3(R.string.error_invalid_server));
        }
    }

    /**
     * Copies only the keys that are present, so missing keys leave the model's defaults. A key
     * present with the wrong type throws, and the whole parse returns null.
     */
    private StatusAppModel parseStatus(JSONObject var) {
        try {
            if (var == null) {
                return null;
            }
            StatusAppModel model = new StatusAppModel();
            if (var.has("lnk")) {
                model.setLink(var.getString("lnk"));
            }
            if (var.has("msg")) {
                model.setMessage(var.getString("msg"));
            }
            if (var.has("status")) {
                model.setStatus(var.getInt("status"));
            }
            if (var.has("ven")) {
                model.setVersion(var.getInt("ven"));
            }

            // Runs only after every status field has parsed, so a bad status field also skips
            // saving user info.
            saveUserInfo(var);
            return model;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void saveCds(JSONObject var) {
        // When the key is missing or not a boolean, false is written, so each successful status
        // reply overwrites the stored flag.
        boolean cds = false;
        try {
            if (var.has("cds")) {
                cds = var.getBoolean("cds");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NHelperPreference.putBoolean(getContext(), "cds", cds);
    }

    private void handleChowar(JSONObject var) {
        try {
            if (var == null) {
                return;
            }

            // chowar is stored only when it is present; without it, the earlier value in
            // Preference stays.
            if (var.has("chowar")) {
                int chowar = var.getInt("chowar");
                Preference.setOwghatArabicEdit(getContext(), chowar);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveUserInfo(JSONObject var) {
        try {
            if (var == null) {
                return;
            }

            if (var.has("user")) {
                JSONObject user = var.getJSONObject("user");

                // name and family are saved only when both are present and non-empty, so a partial
                // user object leaves the stored account info unchanged.
                if (user.has("name") && user.has("entry")) {
                    String name = user.getString("name");
                    String family = user.getString("entry");

                    if (!NHelperString.isNullOrEmpty(name) && !NHelperString.isNullOrEmpty(family)) {
                        AccountInfoManager.getInstance(getContext()).saveInfo(name, family);
                    }
                }

                if (user.has("token")) {
                    String token = user.getString("token");
                    // Only the exact token "invalid" calls logout; any other token value is
                    // ignored and is not stored here.
                    if ("invalid".equals(token)) {
                        Constants.getInstance().logout(context);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike checkAppStatus, every failure here reports the same message with no number, and the
     * city and coordinates are the only parameters.
     */
    public void fetchServerTime(final CheckTimeListener listener) {
        try {
            HashMap<String, String> params = new HashMap<>();

            try {
                // If reading the location throws, the request still goes out with whatever
                // parameters were already added.
                CityModel cityModel = NLocationManager.getInstance(getContext()).getLocation();
                if (cityModel != null) {
                    params.put("c", cityModel.getCity());
                    params.put("la", cityModel.getLatitude());
                    params.put("lo", cityModel.getLongitude());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            new ServerLoopj(getContext()).
                    setParams(params).setCallback(new ServerLoopj.Callback() {

                @Override
                public void onSuccess(String resultServer) {
                    try {
                        if (!NHelperString.isNullOrEmpty(resultServer)) {
                            JSONObject response = new JSONObject(resultServer);
                            ServerModel serverModel = new ServerModel().parse(response);
                            if (!NHelperValidator.isNull(serverModel)) {
                                if (serverModel.success) {
                                    // parseDate returns null for any reply that does not have
                                    // exactly two '@'-separated parts, and that case ends in
                                    // onFail here.
                                    String[] date = parseDate(serverModel.dataObject);
                                    if (!NHelperValidator.isNull(date)) {
                                        listener.onTimesChecked(date);
                                    } else {
                                        listener.onFail(getString3(R.string.error_invalid_server));
                                    }
                                } else {
                                    listener.onFail(getString3(R.string.error_invalid_server));
                                }
                            } else {
                                listener.onFail(getString3(R.string.error_invalid_server));
                            }
                        } else {
                            listener.onFail(getString3(R.string.error_invalid_server));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onFail(getString3(R.string.error_invalid_server));
                    }
                }

                @Override
                public void onFail(int code) {
                    NLog.print("ServerLoopj" + " onFail " + code);
                    listener.onFail(ErrorHandlerRemote.getErrorMessage(getContext(), ""));
                }
            }).post(NBlib.de("KhB0Mhm6lY9rMguUM2rrLGvZIHbWlwvYl3IXlW==") + "initial/gettime/");

        } catch (Exception e) {
            e.printStackTrace();
            listener.onFail(getString3(R.string.error_invalid_server));
        }
    }

    // "dte" holds two parts separated by '@'
    private String[] parseDate(JSONObject var) {
        try {
            if (var == null) {
                return null;
            }
            if (var.has("dte")) {
                String date = var.getString("dte");
                if (date.contains("@")) {
                    // split drops trailing empty strings, so "a@" gives one part and is rejected,
                    // and "a@b@c" gives three and is also rejected. "@b" gives an empty first part
                    // plus "b" and passes.
                    String[] parts = date.split("@");
                    if (parts.length == 2) {
                        return parts;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
