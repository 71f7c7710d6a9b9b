/*
 * Keeps the chosen muezzin as a JSON object under the Muezzin preference and rebuilds an
 * AzanMuezzinModel from it. getMuezzin falls back to the model with id 1 when nothing is stored or
 * the JSON cannot be parsed. saveMuezzin writes only a model with a name and a non-negative id.
 */
package ir.obsanor.azan.data.api.preference;

import android.content.Context;

import info.bramevik.framework.helper.NHelperPreference;
import info.bramevik.framework.helper.NHelperString;

import ir.obsanor.data.api.remote.Exeption.ErrorHandlerRemote;
import ir.obsanor.data.model.AzanMuezzinModel;

import org.json.JSONException;
import org.json.JSONObject;

public class AzanMuezzinManager {
    /**
     * Volatile for the double-checked lock in getInstance; the instance keeps the first caller's
     * application context.
     */
    private static volatile AzanMuezzinManager instance;
    private final Context context;

    private AzanMuezzinManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AzanMuezzinManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AzanMuezzinManager.class) {
                if (instance == null) {
                    instance = new AzanMuezzinManager(context);
                }
            }
        }
        return instance;
    }

    public AzanMuezzinModel getMuezzin() {
        // Looked up on each call, even when the stored JSON is used instead.
        AzanMuezzinModel defaultModel = new AzanMuezzinModel().findById(1,context);
        String muezzinJson = NHelperPreference.getString(context, "Muezzin", "");

        if (NHelperString.isNullOrEmpty(muezzinJson)) {
            return defaultModel;
        }

        try {
            AzanMuezzinModel azanMuezzin = new AzanMuezzinModel();
            JSONObject json = new JSONObject(muezzinJson);

            // Absent keys keep the new model's defaults. A present key of the wrong type throws
            // JSONException, and the default model is returned instead of a partly filled one.
            if (json.has("id")) azanMuezzin.setId(json.getInt("id"));
            if (json.has("name")) azanMuezzin.setName(json.getString("name"));
            if (json.has("fileSize")) azanMuezzin.setFileSize(json.getString("fileSize"));
            if (json.has("duration")) azanMuezzin.setDuration(json.getString("duration"));
            if (json.has("fileName")) azanMuezzin.setFileName(json.getString("fileName"));

            return azanMuezzin;
        } catch (JSONException e) {
            ErrorHandlerRemote.logException(e);
        }

        return defaultModel;
    }

    public void saveMuezzin(AzanMuezzinModel azanMuezzin) {
        JSONObject json = new JSONObject();

        try {
            // Otherwise nothing is written and the earlier muezzin stays stored. org.json put
            // drops a key whose value is null, so a null field reads back as the model default.
            if (azanMuezzin != null && !NHelperString.isNullOrEmpty(azanMuezzin.getName()) && azanMuezzin.getId() >= 0) {
                json.put("id", azanMuezzin.getId());
                json.put("name", azanMuezzin.getName());
                json.put("fileSize", azanMuezzin.getFileSize());
                json.put("duration", azanMuezzin.getDuration());
                json.put("fileName", azanMuezzin.getFileName());

                NHelperPreference.putString(context, "Muezzin", json.toString());
            }
        } catch (JSONException e) {
            ErrorHandlerRemote.logException(e);
        }
    }
}
