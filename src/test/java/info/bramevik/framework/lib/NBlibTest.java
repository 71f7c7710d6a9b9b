/*
 * Checks NBlib.de against the tokens the app's API remotes pass. Each known token yields a base
 * address that the remotes join with their path, and other input, null included, yields null.
 */
package info.bramevik.framework.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NBlibTest {

    @Test
    public void resolvesTheCodesTokensFromTheShippedSettingAndRefusesOthers() {
        // The tokens AppApiRemote and NewsApiRemote pass, as written in the code.
        assertEquals("http://127.0.0.1:8765/status/check/",
                NBlib.de("KhB0Mhm6lY9rMguUM2rrLGvZIHbWlwvYl3IXlW==") + "status/check/");
        assertEquals("http://127.0.0.1:8765/news/",
                NBlib.de("KhB0Mhm6lY9rMguUM2rrLGvZIHbWlwvYl3mXmdEV") + NBlib.de("KG5uJHqVNwvvNY8="));

        // The first token without its last two characters is refused as well.
        assertNull(NBlib.de("KhB0Mhm6lY9rMguUM2rrLGvZIHbWlwvYl3IXlW"));
        assertNull(NBlib.de("aHR0cDovL2V4YW1wbGUuY29tLw=="));
        assertNull(NBlib.de(null));
    }
}
