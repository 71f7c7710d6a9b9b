/*
 * Binder that gives bound clients direct access to the GPSTrackerService instance.
 */
package ir.obsanor.service;

import android.os.Binder;

public class NGbinder extends Binder {
    public final GPSTrackerService service;

    public NGbinder(GPSTrackerService service) {
        this.service = service;
    }

}
