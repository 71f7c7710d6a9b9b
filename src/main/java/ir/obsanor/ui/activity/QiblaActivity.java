/*
 * Shows a compass that points toward the Qibla, built from the accelerometer and magnetometer and
 * from the device's location. onCreate finds the views and checks for both sensors, then checks
 * the network, asks for fine location permission and checks that a location provider is on. Once
 * all of these pass, it starts and binds GPSTrackerService. Locations arrive either through the
 * service's GPSListener or through this activity's own LocationManager listener, and both store
 * them in location and refresh the text and compass. Sensor readings are combined into a smoothed
 * heading, and the compass is redrawn only when that heading has moved more than a degree.
 */
package ir.obsanor.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import info.bramevik.framework.activity.NAppCompatActivity;
import info.bramevik.framework.helper.NHelperNetwork;
import info.bramevik.framework.helper.NLog;
import info.bramevik.framework.helper.NToster;

import ir.obsanor.R;
import ir.obsanor.Qibla.ui.customView.QiblaCompassView;
import ir.obsanor.Qibla.util.QiblaCalculator;
import ir.obsanor.service.GPSTrackerService;
import ir.obsanor.service.NGbinder;
import ir.obsanor.theme.utils.ThemeUtils;
import ir.obsanor.ui.listeners.AppListener;
import ir.obsanor.ui.listeners.GPSListener;
import ir.obsanor.utils.Preference;

import java.util.ArrayList;
import java.util.List;

public class QiblaActivity extends NAppCompatActivity implements SensorEventListener, LocationListener {
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    private QiblaCompassView compassView;
    private TextView qiblaDirectionTextView;
    private TextView latitudeTextView;
    private TextView longitudeTextView;
    private LocationManager locationManager;
    /**
     * Latest fix from either location source; null until the first one arrives, and every display
     * method checks for that.
     */
    private Location location;

    private GPSListener gpsListener = null;
    private GPSTrackerService gpsService = null;
    private boolean permissionGranted = false;
    /**
     * serviceBound becomes true only once the connection arrives, while bindRequested is set as
     * soon as bindService is called, so onDestroy can unbind a connection that never arrived.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * Latest raw readings, kept between events because each SensorEvent carries only one sensor's
     * values and the rotation matrix needs both.
     */
    private float[] accelerometerValues = new float[3];
    private float[] magnetometerValues = new float[3];
    private boolean hasAccelerometerData = false;
    private boolean hasMagnetometerData = false;

    private float[] rotationMatrix = new float[9];
    private float[] orientationAngles = new float[3];
    /**
     * azimuth is the heading last drawn, and filteredAzimuth is the smoothed heading, both in
     * degrees from 0 to 360.
     */
    private float azimuth = 0f;
    private float filteredAzimuth = 0f;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            NLog.print("onServiceConnected");
            gpsService = ((NGbinder) iBinder).service;
            serviceBound = true;
            // Permission and connection can arrive in either order; this covers the case where
            // permission came first, since registerGpsListener is only called from here.
            if (permissionGranted)
                registerGpsListener();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            NLog.print("onServiceDisconnected");
            gpsService = null;
            serviceBound = false;

        }
    };

    private void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 1001 must match the check in onRequestPermissionsResult, which
            // continues the flow once the user answers.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1001);
        } else {
            permissionGranted = true;
            startLocationIfReady();
        }
    }

    private String buildMissingSensorsMessage(List<String> missingSensors) {
        // Builds a header, then one bullet line per missing sensor, then a footer; with both
        // sensors missing the message has two bullet lines.
        StringBuilder message = new StringBuilder();
        message.append(getString(2131886431));
        for (String sensor : missingSensors) {
            message.append("• ").append(sensor).append("\n");
        }
        message.append(getString(2131886430));
        return message.toString();
    }

    private void checkNetworkAndRequestPermission() {
        // Without a network the flow stops here, so permission is never requested and no location
        // is fetched for this activity instance.
        if (!NHelperNetwork.isNetworkAvailable(getContext())) {
            NToster.showShortToast(getContext(), 2131886384);
            return;
        }
        requestLocationPermission();
    }

    private void initViews() {
        latitudeTextView = findViewById(R.id.tvLatitude);
        longitudeTextView = findViewById(R.id.tvLongitude);
        qiblaDirectionTextView = findViewById(R.id.tvQiblaDirection);
        compassView = findViewById(R.id.compassView);

        actionBarSetTitle(2131886998);
        actionBarBackIconShow();
        // The help icon opens a cancelable error-style dialog with a single button.
        actionBarHelpIconShow(new AppListener.OnIconClickListener() {
            @Override
            public void onIconClick() {
                new ir.obsanor.ui.customview.NDialogError(getActivity())
                        .setMessage(2131886143)
                        .setTitle(2131887000)
                        .setAnimationRes(2131820554)
                        .setCancelable(true)
                        .setShowSecondButton(false).show();
            }
        });

    }

    private void initSensors() {
        try {
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            if (sensorManager == null) {
                showSensorError(getString(2131886432));
                return;
            }

            // Both sensors are needed for the heading, so any missing one ends setup with an error
            // dialog that closes the activity.
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            List<String> missingSensors = new ArrayList<>();

            if (accelerometer == null) {
                missingSensors.add(getString(2131887132));
            }
            if (magnetometer == null) {
                missingSensors.add(getString(2131887133));
            }

            if (!missingSensors.isEmpty()) {
                String errorMessage = buildMissingSensorsMessage(missingSensors);
                showSensorError(errorMessage);
                return;
            }

            // Assigned only after both sensors are found, so locationManager stays null if setup
            // stops earlier, which is why onPause and onDestroy check it.
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            checkNetworkAndRequestPermission();

        } catch (Exception e) {
            NLog.logErrorWithTag("SensorInit", "Error initializing sensors: " + e.getMessage());
            showSensorError(getString(2131886429));
        }
    }

    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // True if either GPS or network location is on, since updates are requested from both
        // providers.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private void startLocationIfReady() {
        if (!permissionGranted) {
            return;
        }

        // With location turned off, the user is sent toward system settings instead, and nothing
        // here retries once they return.
        if (!isLocationEnabled()) {
            showLocationSettingsDialog();
        } else {

            NToster.showErrorToast(getContext(), 2131886735);
            startGpsService();
        }
    }

    private void showSensorError(String message) {
        // A dialog cannot be shown on a closing activity, so the message is dropped in that case.
        if (isFinishing() || isDestroyed())
            return;

        try {
            new ir.obsanor.ui.customview.NDialogError(getActivity())
                    .setMessage(2131886143)
                    .setTitle(message)
                    .setCancelable(true)
                    .setListener(new ir.obsanor.ui.customview.NDialogError.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(Boolean isDone) {
                            finish();
                        }
                    }).show();
        } catch (Exception e) {
            NLog.logErrorWithTag("SensorError", "Error showing sensor dialog: " + e.getMessage());
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    private void startGpsService() {
        // Skips a second start once connected; before the connection arrives this guard does not
        // stop a repeat call.
        if (serviceBound)
            return;
        Intent intent = new Intent(getActivity(), GPSTrackerService.class);
        try {
            // From Android O on, a background start needs startForegroundService, and the service
            // is then expected to go to the foreground itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NLog.print("startForegroundService");
                getContext().startForegroundService(intent);
            } else {
                NLog.print("startService");
                getContext().startService(intent);
            }
            // BIND_AUTO_CREATE keeps the service alive while bound; the binder comes back later in
            // serviceConnection, not here.
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            bindRequested = true;
        } catch (Exception e) {
            NLog.print("Error starting GPS service: " + e.getMessage());
            NToster.showShortToast(getContext(), 2131886405);
        }
    }

    private void registerGpsListener() {
        if (gpsService == null) {
            NLog.print("gpsService is null");
            return;
        }
        initGpsListener();
        // Tracking and the activity's own location updates start only when the service reports it
        // is stopped, so an already running service is left as it is.
        if (gpsService.isStopped() && gpsListener != null) {
            gpsService.startTracking(gpsListener);
            requestLocationUpdates();
        }
    }

    private void requestLocationUpdates() {

        if (!permissionGranted)
            return;
        try {
            // Permission is checked again right before the call, since requestLocationUpdates
            // throws a SecurityException without it.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                // Both providers report to this activity, each at most every 10 seconds and only
                // after 50 metres of movement; whichever answers last sets location.
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        10000L,
                        50.0F,
                        this
                );

                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        10000L,
                        50.0F,
                        this);

            }
        } catch (Exception e) {
            NLog.print("Error starting location updates: " + e.getMessage());
        }
    }

    private void updateCompass(float newAzimuth) {
        NLog.print("updateCompass() " + newAzimuth);

        // The redraw check in onSensorChanged compares against this value, so it must hold only
        // what was last drawn.
        azimuth = newAzimuth;
        if (location != null) {
            // The Qibla angle is worked out again on each redraw from the current location; with
            // no location yet, 0 is passed as the Qibla angle.
            double qiblaAngle = QiblaCalculator.calculateQiblaAngle(location.getLatitude(), location.getLongitude());
            compassView.setHeading(newAzimuth, (float) qiblaAngle);
        } else {
            compassView.setHeading(newAzimuth, 0);
        }
    }

    private void updateCoordinateTexts() {
        if (location != null) {
            // Four decimals, so a latitude of 35.689198 shows as 35.6892; without a Locale
            // argument, String.format uses the default locale for the digits and decimal sign.
            latitudeTextView.setText(getString(2131886733) +
                    String.format(" %.4f", location.getLatitude()));

            longitudeTextView.setText(getString(2131886747) +
                    String.format(" %.4f", location.getLongitude()));
        } else {
            latitudeTextView.setText(getString(2131886733) + " " + getString(2131886737));
            longitudeTextView.setText(getString(2131886747) + " " + getString(2131886737));
        }
    }

    private void updateQiblaDirection() {
        NLog.print("updateQiblaDirection() ");
        if (location != null) {
            double qiblaAngle = QiblaCalculator.calculateQiblaAngle(location.getLatitude(), location.getLongitude());
            qiblaDirectionTextView.setText(getString(2131886999) +
                    String.format(" %.2f°", qiblaAngle));
            // The compass is also redrawn with the last drawn heading, so the Qibla mark moves as
            // soon as a new location arrives instead of waiting for the sensors.
            compassView.setHeading(azimuth, (float) qiblaAngle);
        } else {
            qiblaDirectionTextView.setText(getString(2131886999) + " " + getString(2131886737));
        }

    }


    public void initGpsListener() {
        // Created once and reused, so repeated registrations hand the service the same listener.
        if (this.gpsListener == null) {
            this.gpsListener = new GPSListener() {

                @Override
                public void onGpsError(String message) {
                    NLog.print("GPS onFail " + message );
                    NToster.showShortToast(getContext(), 2131886405);
                }

                @Override
                public void onGpsStarted() {
                    showLocationSettingsDialog();
                }


                @Override
                public void onGpsStopped() {
                    requestLocationPermission();
                }

                @Override
                public void onLocationChanged(Location newLocation) {
                    NLog.print("GPS onLocationChanged");
                    // Does the same work as the activity's own onLocationChanged, so both location
                    // sources update the screen the same way.
                    location = newLocation;
                    updateCoordinateTexts();
                    updateQiblaDirection();
                }
            };
        }
    }

    public void showLocationSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(2131886081);
        builder.setMessage(2131886080);
        // The positive button opens the system location settings; the negative one just closes the
        // dialog.
        builder.setPositiveButton(2131886115, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                getContext().startActivity(intent);
            }
        });
        builder.setNegativeButton(2131886190, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout picks it up.
        ThemeUtils.applyTheme(this);
        setContentView(2131558441);

        if (Preference.isScreenOn(QiblaActivity.this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (Preference.isFullScreen(QiblaActivity.this)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Views are found before initSensors, because that call can already start the location
        // flow whose callbacks write to these views.
        initViews();
        initSensors();
    }


    /**
     * Unbinds whenever a bind was requested, even if no connection arrived yet. Removing updates
     * again is harmless if onPause already did it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bindRequested) {
            // The flag is cleared first, so this cleanup cannot unbind a second time.
            bindRequested = false;
            try {
                unbindService(serviceConnection);
            } catch (Exception e) {
                NLog.print("Error unbinding service: " + e.getMessage());
            }
        }
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        NLog.print(" onLocationChanged");
        this.location = location;
        updateCoordinateTexts();
        updateQiblaDirection();
    }



    @Override
    protected void onPause() {
        super.onPause();
        // Sensors and location updates stop while the activity is hidden; onResume registers them
        // again.
        sensorManager.unregisterListener(this);
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1001) {
            // An empty result, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionGranted = true;
                startLocationIfReady();
            } else {
                permissionGranted = false;
                NToster.showShortToast(getContext(), 2131886413);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SENSOR_DELAY_GAME gives frequent readings, which the low-pass filter in onSensorChanged
        // then smooths.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);

        // Location updates resume only when permission is granted and a provider is on; otherwise
        // they wait for the permission flow.
        if (permissionGranted && isLocationEnabled()) {
            requestLocationUpdates();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The values are copied out, since the system can reuse the event's array for later
            // events.
            System.arraycopy(event.values, 0, accelerometerValues, 0, event.values.length);
            hasAccelerometerData = true;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, magnetometerValues, 0, event.values.length);
            hasMagnetometerData = true;
        }
        // No heading is computed until each sensor has reported at least once.
        if (hasAccelerometerData && hasMagnetometerData) {
            // No inclination matrix is needed, so null is passed; the boolean result of
            // getRotationMatrix is not checked.
            SensorManager.getRotationMatrix(rotationMatrix, null,
                    accelerometerValues, magnetometerValues);
            SensorManager.getOrientation(rotationMatrix, orientationAngles);
            // getOrientation gives the azimuth in radians from -π to π; adding 360 after
            // conversion and taking the remainder maps it to 0–360, so -90° becomes 270°.
            float newAzimuth = (float) (Math.toDegrees(orientationAngles[0]) + 360.0);
            newAzimuth = newAzimuth % 360;
            // low-pass filter to smooth the heading
            filteredAzimuth = (filteredAzimuth + 0.1f * shortestTurn(filteredAzimuth, newAzimuth) + 360) % 360;
            // Each reading moves the filtered heading 10% toward the new value along the shorter
            // arc. The view redraws only when it differs from the drawn azimuth by over one degree.
            // From 100° with a reading of 120° the result is 102°, which is drawn. A reading of
            // 105° gives 100.5°, which is not drawn yet, but later readings keep accumulating.
            if (Math.abs(shortestTurn(azimuth, filteredAzimuth)) > 1) {
                updateCompass(filteredAzimuth);
            }
        }
    }

    /** The turn from one heading to another along the shorter arc, -180 to 180: 359° to 1° is +2°. */
    private static float shortestTurn(float from, float to) {
        // Adding 540 keeps the remainder positive before 180 is taken off; from 10° to 350°, -340
        // % 360 is 0 - 340, plus 540 is 200, minus 180 gives a turn of 20 the other way, namely
        // -20.
        return ((to - from) % 360 + 540) % 360 - 180;
    }

    /**
     * Accuracy changes are ignored; the heading uses every reading as it comes.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

}
