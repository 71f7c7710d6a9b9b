/*
 * Callback set for location updates, GPS errors given as a message, and GPS start and stop.
 */
package ir.obsanor.ui.listeners;

import android.location.Location;

public interface GPSListener {

    void onLocationChanged(Location location);

    void onGpsError(String message);

    void onGpsStarted();

    void onGpsStopped();
}
