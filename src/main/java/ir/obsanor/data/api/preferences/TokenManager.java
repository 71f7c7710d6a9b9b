/*
 * Keeps a single token string in preferences under the key "token" and returns an empty string
 * when none has been set. One lazily created instance, synchronized in getInstance, keeps the
 * Context from its first call and serves every later caller, whatever Context they pass.
 */
package ir.obsanor.data.api.preferences;

import android.content.Context;

import info.bramevik.framework.helper.NHelperPreference;

public class TokenManager {

    private static TokenManager instance = null;
    private Context context;
    private final String key = "token";
    private final String defaultToken = "";

    private TokenManager(Context context) {
        this.context = context;
    }

    public static synchronized TokenManager getInstance(Context context) {
        if (instance == null) {
            instance = new TokenManager(context);
        }
        return instance;
    }

    //pre call = getInstance(context)
    public String getToken() {
        return NHelperPreference.getString(context, key, defaultToken);
    }

    public void setToken(String token) {
        NHelperPreference.putString(context, key, token);
    }
}
