/*
 * Saves a location of ostan, city, longitude and latitude as one JSON string under the
 * "LocationInfo" preference key and reads it back. Reads fall back to a fixed Tehran location
 * whenever the stored data is absent, cannot be parsed or is incomplete. One instance is created
 * with double-checked locking on a volatile field and keeps the application Context. saveLocation
 * builds a model and passes it to storeLocation, which rejects incomplete models, so a write never
 * replaces a complete value with a partial one.
 */
package ir.obsanor.data.api.preferences;

import android.content.Context;

import info.bramevik.framework.helper.NHelperPreference;
import info.bramevik.framework.helper.NHelperString;

import ir.obsanor.data.api.remote.Exeption.ErrorHandlerRemote;
import ir.obsanor.data.model.CityModel;

import org.json.JSONException;
import org.json.JSONObject;

public class NLocationManager {

    private static volatile NLocationManager instance = null;
    private final Context context;
    
    private NLocationManager(Context context) {
        // Holding the application Context keeps the long-lived singleton from referencing
        // whichever Activity first asked for it.
        this.context = context.getApplicationContext();
    }

    public static NLocationManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NLocationManager.class) {
                if (instance == null) {
                    instance = new NLocationManager(context);
                }
            }
        }
        return instance;
    }

    public CityModel getLocation() {
        // The fallback is built first so every early return below can hand it back unchanged.
        CityModel mCityModel = new CityModel();
        mCityModel.setOstan("تهران");
        mCityModel.setCity("تهران");
        mCityModel.setLatitude("35.70290756");
        mCityModel.setLongitude("51.34975815");

        String data = NHelperPreference.getString(context, "LocationInfo", "");

        if (NHelperString.isNullOrEmpty(data)) {
            return mCityModel;
        }
        try {
            JSONObject jObject = new JSONObject(data);

            CityModel model = new CityModel();
            model.setOstan(jObject.optString("ostan", ""));
            model.setCity(jObject.optString("city", ""));
            model.setLongitude(jObject.optString("lon", ""));
            model.setLatitude(jObject.optString("lat", ""));

            // A stored record missing city, longitude or latitude is treated as unusable and the
            // fallback is returned; an empty ostan is accepted.
            if (NHelperString.isNullOrEmpty(model.getCity())) {
                return mCityModel;
            } else if (NHelperString.isNullOrEmpty(model.getLongitude())) {
                return mCityModel;
            } else if (NHelperString.isNullOrEmpty(model.getLatitude())) {
                return mCityModel;
            } else {
                return model;
            }
        } catch (JSONException e) {
            ErrorHandlerRemote.logException(e);
        }
        return mCityModel;
    }

    /**
     * Checks only that some string is stored, not that it parses or is complete, so this can
     * return false while getLocation still returns the fallback.
     */
    public boolean isLocationEmpty() {
        return NHelperString.isNullOrEmpty(NHelperPreference.getString(context, "LocationInfo", ""));
    }

    /**
     * The same three fields that getLocation requires are checked here, so anything this method
     * writes will be accepted on read.
     */
    public void storeLocation(CityModel model) {
        if (model == null ||
                NHelperString.isNullOrEmpty(model.getCity())
                || NHelperString.isNullOrEmpty(model.getLongitude())
                || NHelperString.isNullOrEmpty(model.getLatitude())) {
            return;
        }
        try {
            JSONObject jObjectSave = new JSONObject();
            jObjectSave.put("ostan", model.getOstan());
            jObjectSave.put("city", model.getCity());
            jObjectSave.put("lon", model.getLongitude());
            jObjectSave.put("lat", model.getLatitude());

            NHelperPreference.putString(context, "LocationInfo", jObjectSave.toString());
        } catch (JSONException e) {
            ErrorHandlerRemote.logException(e);
        }
    }

    public void saveLocation(String ostan, String city, String lon, String lat) {
        CityModel model = new CityModel();
        model.setOstan(ostan);
        model.setCity(city);
        model.setLongitude(lon);
        model.setLatitude(lat);

        storeLocation(model);
    }
}
