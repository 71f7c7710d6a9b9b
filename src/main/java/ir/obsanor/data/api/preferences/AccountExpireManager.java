/*
 * Keeps one stored expiry time under a preference key and reports whether it has passed, comparing
 * it in seconds against the current clock. A single lazily created instance keeps the Context
 * given on its first getInstance call. After clear removes the value, isExpired reports true,
 * because the read falls back to -1.
 */
package ir.obsanor.data.api.preferences;

import android.content.Context;

import info.bramevik.framework.helper.NHelperPreference;
import info.bramevik.framework.helper.NLog;

import java.util.Date;

public class AccountExpireManager {

    private static AccountExpireManager instance = null;
    private Context context;
    private final String key = "et";

    private AccountExpireManager(Context context) {
        this.context = context;
    }

    public static synchronized AccountExpireManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccountExpireManager(context);
        }
        return instance;
    }

    //pre call = getInstance(context)
    public void clear() {
        NHelperPreference.remove(context, key);
    }

    /**
     * Returns -1 when nothing is stored, and isExpired treats that as already expired.
     */
    public int getExpireTimestamp() {
        return NHelperPreference.getInt(context, key, -1);
    }

    public boolean isExpired() {
        // Date.getTime gives milliseconds, so dividing by 1000 puts the clock in the seconds unit
        // the stored value is compared in; for example 5000 ms becomes 5.
        long currentData = new Date().getTime() / 1000;
        long expireTimestampe = AccountExpireManager.getInstance(context).getExpireTimestamp();

        NLog.print("isExpire " + "currentDate " + currentData);
        NLog.print("isExpire " + "expireTimestampe " + expireTimestampe);
        NLog.print("isExpire " + (expireTimestampe == -1 || expireTimestampe < currentData));
        return expireTimestampe == -1 || expireTimestampe < currentData;
    }

}
