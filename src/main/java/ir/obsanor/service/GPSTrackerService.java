/*
 * Tracks location for a bound client. The client binds, reaches this instance through NGbinder and
 * calls startTracking with a GPSListener. startTracking picks the GPS provider, or the network
 * provider when GPS is off, and requests updates with at least 10 seconds and 0.1 metres between
 * them. It reports the most accurate last known fix at once, then forwards each update while the
 * stopped flag is clear. The location callback, stopTracking, onStartCommand and onDestroy all
 * share that flag. onStartCommand, on Android 8.0 and later, puts the service in the foreground
 * with a location-type notification.
 */
package ir.obsanor.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import compat.NotificationChannelFactory;

import info.bramevik.framework.helper.NLog;

import ir.obsanor.ui.listeners.GPSListener;

public class GPSTrackerService extends Service {
    private final String logTag = "NEO";
    /**
     * One binder per service instance, and onBind returns it for every client.
     */
    private final IBinder binder = new NGbinder(this);
    /**
     * Assigned in onCreate and onStartCommand. initProviders and startTracking read it, so they
     * need onCreate to have run first.
     */
    private Context context;

    // flag for GPS status
    boolean gpsEnabled = false;

    // flag for network status
    boolean networkEnabled = false;

    // flag for location
    boolean locationAvailable = false;



    /**
     * Copied from the last known location in startTracking; later location callbacks do not update
     * them.
     */
    double latitude;
    double longitude;
    //  Declaring a Location Manager
    protected LocationManager locationManager;
    // Store LocationManager.GPS_PROVIDER or LocationManager.NETWORK_PROVIDER information
    private String provider;
    // Location
    Location lastLocation;
    // Contains the location listener
    private LocationListener locationListener;
    private GPSListener listener;

    /**
     * Starts true and is cleared by startTracking. While it is set, the next location update stops
     * tracking, and onStartCommand stops right after going foreground.
     */
    private boolean stopped = true;

    /**
     * Scans every enabled provider and keeps the fix with the smallest accuracy radius; a 5 m GPS
     * fix wins over a 30 m network fix. Returns null when no provider has a cached fix. It also
     * replaces the locationManager field with the application context's manager.
     */
    private Location getBestLastKnownLocation() {
        locationManager = (LocationManager) this.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        Location bestResult = null;

        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);

            if (location != null) {
                float accuracy = location.getAccuracy();
                if ((bestResult == null) || (accuracy < bestResult.getAccuracy())) {
                    bestResult = location;
                }
            }
        }

        return bestResult;
    } //getBestLastKnownLocation()


    // Stop using GPS listener // Must call this function to stop using GPS
    private void stopTracking(){
        // Clearing locationManager after removeUpdates makes a repeat call skip the removal.
        // stopForeground(true) also removes the notification, but the service itself keeps
        // running.
        stopped = true;
        Log.d(logTag, "stopService() ");

        if (this.locationManager != null) {
            Log.d(logTag,"locationManager!= null ");
            this.locationManager.removeUpdates(this.locationListener);
            this.locationManager = null;

        }
        stopForeground(true);
    }

    /**
     * GPS is chosen over network when both are enabled. When neither is, locationAvailable and
     * provider keep their earlier values, so on a new instance startTracking takes its no-provider
     * branch. A failure to reach LocationManager is only logged.
     */
    public void initProviders() {
        Log.d(logTag, "Initialize");

        try {
            // getting GPS status
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            this.gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            this.networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // Get the provider info
            if (this.gpsEnabled) {
                locationAvailable = true;
                Log.d(logTag, "Application use GPS Service");
                provider = LocationManager.GPS_PROVIDER;

            } else {
                // First get location from Network Provider
                if (networkEnabled) {
                    locationAvailable = true;
                    Log.d(logTag, "Application use Network State to get GPS coordinates");
                    provider = LocationManager.NETWORK_PROVIDER;
                }
            }
        } catch (Exception error) {
            Log.e(logTag, "Impossible to connect to LocationManager", error);
        }
    }

    /**
     * Needs locationManager from initProviders; once stopTracking has cleared it, this call throws
     * NullPointerException.
     */
    public boolean isGpsEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    public boolean isStopped() {
        return stopped;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    /**
     * A null listener returns at once and changes nothing. stopped is cleared before
     * initProviders, so every update from then on is forwarded. With no enabled provider the
     * listener gets onGpsStarted, and no updates are requested.
     */
    public void startTracking(final GPSListener gpsListener) {
        Log.d(logTag, "start");

        if(gpsListener == null)
            return ;

        listener = gpsListener;
        stopped = false;
        initProviders();
        if(locationAvailable){

            Log.d(logTag, "isGPSTrackingEnabled");

            this.locationListener = new LocationListener() {
                public void onStatusChanged(String newProvider, int status, Bundle extras) {
                    Log.d(logTag, "onStatusChanged() "+ newProvider);
                }

                public void onProviderEnabled(String aProvider) {
                    Log.d(logTag, "onProviderEnabled() "+ aProvider);
                }

                public void onProviderDisabled(String aProvider) {
                    Log.d(logTag, "onProviderDisabled() "+ aProvider);
                }

                public void onLocationChanged(Location location) {
                    if(!stopped){
                        Log.d(logTag, "onLocationChanged ");

                        if(gpsListener != null)
                            gpsListener.onLocationChanged(location);
                    }
                    else{
                        stopTracking();
                    }

                }
            };

            // Get the location from the given provider
            if(!provider.isEmpty()) {

                // Only fine location is checked. Without that permission the listener gets
                // onGpsStopped, no updates are requested, and stopped stays false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    if(listener != null)
                        listener.onGpsStopped();
                    return;
                }

                if(this.locationManager!= null) {
                    if(listener != null) {
                        // Without a Looper argument the callbacks come on the calling thread's
                        // Looper, so startTracking must run on a thread that has one, such as the
                        // main thread. The minimum interval is 10,000 ms and the minimum distance
                        // 0.1 m.
                        locationManager.requestLocationUpdates(provider, 10000, 0.1f, locationListener);
                        // The cached fix is sent right away, so the client has a position before
                        // the first update arrives.
                        lastLocation = getBestLastKnownLocation();

                        // Update the location fields
                        if (lastLocation != null) {
                            Log.d(logTag, "getLastKnownLocation");

                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();

                            Log.d(logTag, "latitude "+ latitude);
                            Log.d(logTag, "longitude "+ longitude);

                            gpsListener.onLocationChanged(lastLocation);
                        }
                        else{
                            Log.d(logTag, "location is null");
                        }

                        // onProviderEnabled on this listener only logs.
                        if(isGpsEnabled())
                            locationListener.onProviderEnabled(null);
                    }
                }
                else{
                    if(listener != null) {
                        listener.onGpsError("locationManager null");
                    }
                }
            }
            else{
                if(listener != null) {
                    listener.onGpsError("provider_info isEmpty");
                }
            }
        }
        else{
            if(listener != null) {
                listener.onGpsStarted();
            }
        }
    }

    /**
     * Every bind intent gets the same binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

    }

    @Override
    public void onDestroy() {
        NLog.print("DESTROY Service");
        stopped = true;
        super.onDestroy();
    }

    /**
     * A START_STICKY restart passes a null intent, so on that path no notification is posted and
     * the service does not go foreground.
     */
    @Override
    public int onStartCommand(Intent intent, int s, int s1) {

        NLog.print("GPSTracker onStartCommand");
        context = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && intent != null) {
            String NOTIFICATION_CHANNEL_ID = "ObsanorGpsLocation";
            String channelName = "ObsanorGPSLocation";
            // IMPORTANCE_NONE keeps the channel's notifications out of view, and creating the
            // channel again with the same ID on each start adds no second channel.
            NotificationChannel chan = NotificationChannelFactory.create(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
            chan.setShowBadge(false);
            chan.enableLights(false);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            Notification notification = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setOngoing(true)
                    .setContentTitle("App is running in background")
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .build();
            // Android 10 and later take a foreground service type, and the location type goes with
            // the location updates this service requests.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(5, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            }
            else {
                startForeground(5, notification);
            }
        }

        // stopped is still true unless startTracking ran first, so the notification above is
        // removed again at once.
        if(stopped){
            stopTracking();
        }

        return START_STICKY;
    }
}
