/*
 * Stores a name and a family value as one JSON string under a single preference key, through one
 * lazily created instance bound to the first Context passed to getInstance. saveInfo wraps the two
 * strings in a model and hands it to save, which skips the write when either value is null or
 * empty. clear removes the stored string.
 */
package ir.obsanor.data.api.preferences;

import android.content.Context;

import info.bramevik.framework.helper.NHelperPreference;
import info.bramevik.framework.helper.NHelperString;

import ir.obsanor.data.api.remote.Exeption.ErrorHandlerRemote;
import ir.obsanor.data.model.AccountInfoModel;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfoManager {

    private static AccountInfoManager instance = null;
    private Context context;
    private final String key = "AccountInfo";

    private AccountInfoManager(Context context) {
        this.context = context;
    }

    public static synchronized AccountInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccountInfoManager(context);
        }
        return instance;
    }

    //pre call = getInstance(context)
    public void clear() {
        NHelperPreference.remove(context, key);
    }

    public void save(AccountInfoModel modelAbad) {
        JSONObject jObjectSave = new JSONObject();
        try {
            // A null model, or a missing name or family, returns before anything is written, so
            // any earlier stored value stays as it was.
            if (modelAbad == null || NHelperString.isNullOrEmpty(modelAbad.getName()) || NHelperString.isNullOrEmpty(modelAbad.getFamily())) {
                return;
            }

            jObjectSave.put("name", modelAbad.getName());
            // The family value goes under the JSON key "entry", which is the same key saveUserInfo
            // in AppApiRemote reads from the server's user object.
            jObjectSave.put("entry", modelAbad.getFamily());

            NHelperPreference.putString(context, key, jObjectSave.toString());
        } catch (JSONException e) {
            ErrorHandlerRemote.logException(e);
        }
    }

    public void saveInfo(String name, String family) {
        AccountInfoModel model = new AccountInfoModel();
        model.setName(name);
        model.setFamily(family);

        save(model);
    }

}
