/*
 * Checks that NHelperNetwork's two connectivity checks follow the ConnectivityManager's active
 * network. Both report online in Robolectric's default state, and both turn false once the
 * shadow's active network info is cleared to null.
 */
package info.bramevik.framework.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NHelperNetworkTest {

    @Test
    public void onlineUntilTheActiveNetworkGoes() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(NHelperNetwork.isConnected(context));
        assertTrue(NHelperNetwork.isNetworkAvailable(context));

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info left, both checks must report offline, not just one of them.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NHelperNetwork.isConnected(context));
        assertFalse(NHelperNetwork.isNetworkAvailable(context));
    }
}
