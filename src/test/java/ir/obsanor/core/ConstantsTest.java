/*
 * Checks that the HTTP error handler logs the user out only on 401. A signed-in state is written
 * through the token, account-info and expiry managers and raw preferences, then handleHttpError is
 * called with 404 and then 401, and the stored values are read back. The singleton instances are
 * cleared before each test so every manager binds to the current test's application.
 */
package ir.obsanor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import info.bramevik.framework.helper.NHelperPreference;

import ir.obsanor.data.api.preferences.AccountExpireManager;
import ir.obsanor.data.api.preferences.AccountInfoManager;
import ir.obsanor.data.api.preferences.TokenManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() {
        // The managers are process singletons; each test is a new app process.
        ReflectionHelpers.setStaticField(TokenManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AccountInfoManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AccountExpireManager.class, "instance", null);
    }

    /**
     * The expiry is written straight to the "et" preference and read back through
     * AccountExpireManager, so both must use the same key.
     */
    private void signIn() {
        TokenManager.getInstance(context).setToken("t-42");
        AccountInfoManager.getInstance(context).saveInfo("Ali", "Rezaei");
        NHelperPreference.putInt(context, "et", 2000000000);
    }

    @Test
    public void unauthorizedLogsOutOtherErrorsKeepTheAccount() {
        signIn();
        // A non-401 error must leave both the token and the expiry untouched.
        Constants.getInstance().handleHttpError(context, 404);
        assertEquals("t-42", TokenManager.getInstance(context).getToken());
        assertEquals(2000000000, AccountExpireManager.getInstance(context).getExpireTimestamp());

        // A 401 clears the session. The token becomes empty, the "AccountInfo" preference is gone,
        // and the account counts as expired.
        Constants.getInstance().handleHttpError(context, 401);
        assertEquals("", TokenManager.getInstance(context).getToken());
        assertEquals(null, NHelperPreference.getString(context, "AccountInfo", null));
        assertTrue(AccountExpireManager.getInstance(context).isExpired());
    }
}
