/*
 * Checks the qibla screen end to end. Location permission is granted, accelerometer and magnetic
 * sensors are registered and the location service is made bindable. A simulated fix in Tehran must
 * then give the bearing text, a rendered needle at that bearing and a dial rotation that follows a
 * simulated heading. Sensors and the service binding must be in place before the activity starts,
 * because the screen connects to them while it is set up.
 */
package ir.obsanor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import ir.obsanor.Qibla.ui.customView.QiblaCompassView;
import ir.obsanor.R;
import ir.obsanor.service.GPSTrackerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** In Tehran the needle points at the qibla bearing (218.4°, shown in Persian digits) and the dial follows the sensors. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QiblaActivityTest {

    @Test
    public void needleAtQiblaBearingAndDialTurnsWithHeading() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sm).addSensor(acc);
        shadowOf(sm).addSensor(mag);
        // The real service is created and registered, so that binding from the activity with this
        // intent connects to it.
        GPSTrackerService service = Robolectric.setupService(GPSTrackerService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, GPSTrackerService.class),
                new ComponentName(app, GPSTrackerService.class), service.onBind(null));

        QiblaActivity a = Robolectric.setupActivity(QiblaActivity.class);
        // Lets the posted bind connection and the start-up work run before any location is sent.
        shadowOf(Looper.getMainLooper()).idle();
        Location tehran = new Location(LocationManager.GPS_PROVIDER);
        tehran.setLatitude(35.6892);
        tehran.setLongitude(51.3890);
        // A current timestamp makes the simulated fix as fresh as a real one.
        tehran.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(tehran);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) a.findViewById(R.id.tvQiblaDirection)).getText().toString().contains("۲۱۸٫۴۰°"));

        // Phone lying flat with its top towards the east: heading 90°.
        for (int i = 0; i < 80; i++) {
            // Gravity along +z means the phone lies flat. The field's horizontal part points along
            // −x, so north is to the phone's left and its top faces east. Sending 80 pairs gives
            // the smoothing time to settle.
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{0f, 0f, 9.81f}).build());
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(mag, new float[]{-20f, 0f, -40f}).build());
        }

        QiblaCompassView compass = a.findViewById(R.id.compassView);
        int w = compass.getWidth(), h = compass.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // View.draw paints the view without applying its own animation, so the bitmap shows the
        // needle at its bearing on the unrotated dial.
        compass.draw(new Canvas(bmp));
        int radius = Math.min(w, h) / 2;
        // A point 60 px inside the edge along 218.4° must have the colour 0xFFE65100. The opposite
        // bearing, 38.4° (218.4 − 180), must not, which shows the needle points one way only.
        assertEquals(0xFFE65100, pixelAt(bmp, 218.4, radius - 60));
        assertNotEquals(0xFFE65100, pixelAt(bmp, 38.4, radius - 60));

        // The whole dial is turned by minus the heading, so the needle shows 218.4 - 90 on screen;
        // the smoothing redraws only steps above 1°, so it settles within a degree of the heading.
        Animation turn = compass.getAnimation();
        turn.initialize(w, h, w, h);
        Transformation t = new Transformation();
        // A time far past any duration puts the animation in its final state; halving
        // Long.MAX_VALUE leaves room for the start-time arithmetic without overflow.
        turn.getTransformation(Long.MAX_VALUE / 2, t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        // For a pure rotation MSKEW_Y holds the sine and MSCALE_X the cosine, so atan2 returns the
        // angle in degrees. The tolerance of 6 around −84 accepts −90° to −78°.
        double degrees = Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]));
        assertEquals(-84, degrees, 6);
    }

    /**
     * Bearings are measured clockwise from the top, and screen y grows downward. For example, 90°
     * at distance d gives (cx + d, cy), and 0° gives (cx, cy − d).
     */
    private static int pixelAt(Bitmap b, double bearing, int distance) {
        double r = Math.toRadians(bearing);
        return b.getPixel((int) Math.round(b.getWidth() / 2 + distance * Math.sin(r)),
                (int) Math.round(b.getHeight() / 2 - distance * Math.cos(r)));
    }
}
