/*
 * Drives SetLocationActivity through its three ways of setting a location: picking a province and
 * city from dialogs, typing a name and coordinates, and filling the coordinates from a GPS fix.
 * Each test builds a new activity after resetting the shared singletons, acts only through clicks
 * and typed text, and then reads back what was saved through the NLocationManager singleton. The
 * GPS test registers a real GPSTrackerService binder so that the activity's bind request connects
 * to it. The looper is idled so that the connection and the location update reach the screen.
 */
package ir.obsanor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import ir.obsanor.R;
import ir.obsanor.WizardTestUtil;
import ir.obsanor.data.api.preferences.NLocationManager;
import ir.obsanor.data.model.CityModel;
import ir.obsanor.service.GPSTrackerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetLocationActivityTest {

    /**
     * The Robolectric application whose preferences the activity writes and which stored() reads
     * back.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private SetLocationActivity activity;

    @Before
    public void setUp() {
        // Runs before the activity is built, so whatever it resets is already in place when the
        // screen first reads its settings.
        WizardTestUtil.resetSingletons();
        activity = Robolectric.buildActivity(SetLocationActivity.class).setup().get();
    }

    /**
     * Fetches the singleton again on each call, so every assertion sees the location as currently
     * saved rather than a copy taken earlier.
     */
    private CityModel stored() {
        return NLocationManager.getInstance(app).getLocation();
    }

    /**
     * Casts without checking, so an id that is missing from the current layout fails with a
     * NullPointerException rather than a failed assertion.
     */
    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void provinceThenCityIsStored() {
        // Choosing the province alone already puts a city in the city field; the assertion after
        // the pick checks that default before any city is chosen.
        activity.findViewById(R.id.tv_select_ostan).performClick();
        WizardTestUtil.pickInDialog("فارس");
        assertEquals("شیراز", text(R.id.tv_select_city));

        activity.findViewById(R.id.tv_select_city).performClick();
        WizardTestUtil.pickInDialog("مرودشت");

        // The coordinates are never typed here, so the stored longitude and latitude must come
        // from the app's data for the chosen city.
        assertEquals("فارس", stored().getOstan());
        assertEquals("مرودشت", stored().getCity());
        assertEquals("52.8025", stored().getLongitude());
        assertEquals("29.8742", stored().getLatitude());
        assertEquals(activity.getString(R.string.msg_last_location, "مرودشت"), text(R.id.tv_current_city));
    }

    @Test
    public void typedCoordinatesAreStored() {
        activity.findViewById(R.id.tv_new_city).performClick();
        type(R.id.et_city_name, "نطنز");
        type(R.id.et_city_longitude, "51.9196");
        // The surrounding spaces are deliberate: the stored latitude below has none, so submit
        // must trim the input.
        type(R.id.et_city_latitude, " 33.5136 ");
        activity.findViewById(R.id.btn_submit).performClick();

        // A typed city has no province, and the test expects an empty string rather than null.
        assertEquals("", stored().getOstan());
        assertEquals("نطنز", stored().getCity());
        assertEquals("51.9196", stored().getLongitude());
        assertEquals("33.5136", stored().getLatitude());
    }

    @Test
    public void emptyFieldsAreRefusedWithTheirMessage() {
        activity.findViewById(R.id.tv_new_city).performClick();
        // Fields are checked in a fixed order: name, then longitude, then latitude. Each submit
        // fills one more field, so each toast names the next missing field.
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals(activity.getString(R.string.msg_error_input_city_name), WizardTestUtil.lastToast());

        type(R.id.et_city_name, "نطنز");
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals(activity.getString(R.string.msg_error_input_city_longitude), WizardTestUtil.lastToast());

        type(R.id.et_city_longitude, "51.9196");
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals(activity.getString(R.string.msg_error_input_city_latitude), WizardTestUtil.lastToast());

        // None of the three refused submits may save a partial location.
        assertTrue(NLocationManager.getInstance(app).isLocationEmpty());
    }

    @Test
    public void gpsFixFillsTheCoordinatesThatAreThenStored() {
        // Grants the permission and enables the GPS provider before any click, so the activity
        // takes the granted branch and the location manager accepts the simulated fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.5);
        fix.setLongitude(52.25);
        fix.setAccuracy(5);
        GPSTrackerService service = Robolectric.setupService(GPSTrackerService.class);
        // Registers the real service's binder for this component, so the activity's bindService
        // call connects to this instance instead of getting nothing.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, GPSTrackerService.class), service.onBind(null));

        activity.findViewById(R.id.tv_new_city).performClick();
        activity.findViewById(R.id.ll_gps).performClick(); // permission granted: service started and bound
        assertEquals(GPSTrackerService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Delivers the posted service connection, so the second click below finds a bound service.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.ll_gps).performClick(); // tracking starts
        // The fix is 32.5 latitude and 52.25 longitude, and the fields are expected to show
        // exactly "32.5" and "52.25" once the looper has run the update.
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("32.5", text(R.id.et_city_latitude));
        assertEquals("52.25", text(R.id.et_city_longitude));
        type(R.id.et_city_name, "نائین");
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("نائین", stored().getCity());
        assertEquals("52.25", stored().getLongitude());
        assertEquals("32.5", stored().getLatitude());
    }

    @Test
    public void permissionAnswerReachingARecreatedScreenStartsTheService() {
        // Rotated while the system asked: the new screen gets the answer before any tap.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Calls the callback directly on a newly built activity with no earlier tap. This matches
        // a screen recreated while the permission prompt was open, which must still start the
        // service.
        activity.onRequestPermissionsResult(24, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(GPSTrackerService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
