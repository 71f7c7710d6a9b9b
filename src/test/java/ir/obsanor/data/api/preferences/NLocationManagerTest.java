/*
 * Checks when NLocationManager accepts a location and what getLocation gives when nothing usable
 * is stored. A save is refused if the city, longitude or latitude is empty, but an empty province
 * is accepted. With no entry, an entry missing a coordinate, or text that is not JSON, the Tehran
 * default is returned.
 */
package ir.obsanor.data.api.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import info.bramevik.framework.helper.NHelperPreference;

import ir.obsanor.WizardTestUtil;
import ir.obsanor.data.model.CityModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NLocationManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private NLocationManager manager;

    @Before
    public void setUp() {
        // Fresh singletons make the manager bind to this test's empty preferences.
        WizardTestUtil.resetSingletons();
        manager = NLocationManager.getInstance(context);
    }

    @Test
    public void incompleteLocationsAreRefusedAndTheLastGoodOneStays() {
        // With nothing saved the manager reports empty, yet getLocation still returns the default
        // model rather than null.
        assertTrue(manager.isLocationEmpty());
        assertEquals("تهران", manager.getLocation().getCity());

        // This first call has an empty province and is kept. Each later call blanks the city,
        // longitude or latitude in turn and is refused, so the first one stays stored.
        manager.saveLocation("", "نطنز", "51.9196", "33.5136");
        manager.saveLocation("اصفهان", "", "51.6680", "32.6546");
        manager.saveLocation("اصفهان", "اصفهان", "", "32.6546");
        manager.saveLocation("اصفهان", "اصفهان", "51.6680", "");

        CityModel stored = manager.getLocation();
        assertFalse(manager.isLocationEmpty());
        assertEquals("", stored.getOstan());
        assertEquals("نطنز", stored.getCity());
        assertEquals("51.9196", stored.getLongitude());
        assertEquals("33.5136", stored.getLatitude());
    }

    @Test
    public void unusableStoredEntryFallsBackToTehran() {
        // This entry has no latitude, so the whole entry is ignored and the default latitude comes
        // back instead of a partial model.
        NHelperPreference.putString(context, "LocationInfo", "{\"city\":\"قم\",\"lon\":\"50.8764\"}");
        assertEquals("35.70290756", manager.getLocation().getLatitude());

        // Unparsable text also yields the default city, yet isLocationEmpty reports false.
        // Emptiness and usability are judged separately.
        NHelperPreference.putString(context, "LocationInfo", "not json");
        assertEquals("تهران", manager.getLocation().getCity());
        assertFalse(manager.isLocationEmpty());
    }
}
