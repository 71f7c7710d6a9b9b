/*
 * Checks where NHelperPreference stores each key. A key whose part before the underscore names a
 * file, such as FCMCONFIG or APPCONFIG, lands in that SharedPreferences file under the rest of the
 * key. Other keys are read back through the helper, and remove makes getInt fall back to its
 * default.
 */
package info.bramevik.framework.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NHelperPreferenceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void prefixedKeysGoToTheirOwnFileAndRoundTrip() {
        NHelperPreference.putString(context, "FCMCONFIG_subscribed_topics", "user_all");
        NHelperPreference.putBoolean(context, "APPCONFIG_is_azan_playing", true);
        NHelperPreference.putInt(context, "AzanConfigLoudness", 7);

        assertEquals("user_all", context.getSharedPreferences("FCMCONFIG", Context.MODE_PRIVATE)
                .getString("subscribed_topics", null));
        SharedPreferences app = context.getSharedPreferences("APPCONFIG", Context.MODE_PRIVATE);
        assertEquals(true, app.getBoolean("is_azan_playing", false));
        assertEquals(7, NHelperPreference.getInt(context, "AzanConfigLoudness", 9));
        // The prefixed key must not also be written under its full name into the general "config"
        // file.
        assertFalse(context.getSharedPreferences("config", Context.MODE_PRIVATE).contains("FCMCONFIG_subscribed_topics"));

        NHelperPreference.remove(context, "AzanConfigLoudness");
        // After remove the stored 7 is gone, so the default 9 is returned.
        assertEquals(9, NHelperPreference.getInt(context, "AzanConfigLoudness", 9));
    }
}
