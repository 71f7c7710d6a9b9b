/*
 * Keeps the chosen alert sound as a JSON object under the AdhanAlert preference and rebuilds an
 * AzanAlertModel from it. getAlertSound falls back to the model with id 1 when nothing is stored
 * or the JSON cannot be parsed. saveAlertSound writes only models that pass its checks.
 */
package ir.obsanor.azan.data.api.preference;

import android.content.Context;

import info.bramevik.framework.helper.NHelperPreference;
import info.bramevik.framework.helper.NHelperString;

import ir.obsanor.data.api.remote.Exeption.ErrorHandlerRemote;
import ir.obsanor.data.model.AzanAlertModel;

import org.json.JSONException;
import org.json.JSONObject;

public class AzanAlertSoundManager {

    private static volatile AzanAlertSoundManager instance;
    private final Context context;

    private AzanAlertSoundManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AzanAlertSoundManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AzanAlertSoundManager.class) {
                if (instance == null) {
                    instance = new AzanAlertSoundManager(context);
                }
            }
        }
        return instance;
    }

    public AzanAlertModel getAlertSound() {
        // Looked up on every call, even when the stored value is used instead.
        AzanAlertModel defaultModel = new AzanAlertModel().findById(1,context);
        String azanAlertJson = NHelperPreference.getString(context, "AdhanAlert", "");

        if (NHelperString.isNullOrEmpty(azanAlertJson)) {
            return defaultModel;
        }

        try {
            AzanAlertModel azanAlert = new AzanAlertModel();
            JSONObject json = new JSONObject(azanAlertJson);

            // Each key is read only if present, so a missing field keeps the new model's default.
            // A present key with the wrong type throws JSONException, and the default model is
            // returned instead of a partly filled one.
            if (json.has("id")) azanAlert.setId(json.getInt("id"));
            if (json.has("name")) azanAlert.setName(json.getString("name"));
            if (json.has("fileSize")) azanAlert.setFileSize(json.getString("fileSize"));
            if (json.has("duration")) azanAlert.setDuration(json.getString("duration"));
            if (json.has("fileName")) azanAlert.setFileName(json.getString("fileName"));

            return azanAlert;
        } catch (JSONException e) {
            ErrorHandlerRemote.logException(e);
        }

        return defaultModel;
    }

    public void saveAlertSound(AzanAlertModel azanAlert) {
        JSONObject json = new JSONObject();

        try {
            // A null model, an empty name or a negative id writes nothing and leaves the previous
            // value in place. org.json put with a null value removes the key, so a null field is
            // absent from the stored JSON and reads back as the model default.
            if (azanAlert != null && !NHelperString.isNullOrEmpty(azanAlert.getName()) && azanAlert.getId() >= 0) {
                json.put("id", azanAlert.getId());
                json.put("name", azanAlert.getName());
                json.put("fileSize", azanAlert.getFileSize());
                json.put("duration", azanAlert.getDuration());
                json.put("fileName", azanAlert.getFileName());

                NHelperPreference.putString(context, "AdhanAlert", json.toString());
            }
        } catch (JSONException e) {
            ErrorHandlerRemote.logException(e);
        }
    }
}
