package ir.obsanor.core;

import android.content.Context;

import java.net.HttpURLConnection;

import ir.obsanor.data.api.preferences.AccountExpireManager;
import ir.obsanor.data.api.preferences.AccountInfoManager;
import ir.obsanor.data.api.preferences.TokenManager;

/**
 * App-wide reactions to the server: logging out and handling HTTP error codes.
 */
public class Constants {

    private static Constants instance;

    private Constants() {
    }

    public static synchronized Constants getInstance() {
        if (instance == null) {
            instance = new Constants();
        }
        return instance;
    }

    /** Forgets the account: its token, its name and family, and its expiry time. */
    public void logout(Context context) {
        TokenManager.getInstance(context).setToken("");
        AccountInfoManager.getInstance(context).clear();
        AccountExpireManager.getInstance(context).clear();
    }

    /** A 401 means the server no longer accepts the account's token, so the account is dropped. */
    public void handleHttpError(Context context, int responseCode) {
        if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            logout(context);
        }
    }
}
