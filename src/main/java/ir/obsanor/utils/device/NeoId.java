package ir.obsanor.utils.device;

import android.content.Context;

import info.bramevik.framework.helper.NHelperPreference;

import java.util.UUID;

/**
 * The install's own id (a random UUID kept in preferences under "neo_id"), handed to the ad
 * banner instead of any hardware id.
 */
public class NeoId {

    private static final String KEY = "neo_id";
    private final Context context;

    public NeoId(Context context) {
        this.context = context;
    }

    /** The stored id, made on first use; renew replaces it with a new one. */
    public String getId(boolean renew) {
        String id = NHelperPreference.getString(context, KEY, "");
        if (renew || id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString();
            NHelperPreference.putString(context, KEY, id);
        }
        return id;
    }
}
