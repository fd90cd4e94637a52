/*
 * Looks up the LocationManager once, at construction, so the location toggle can read it without
 * fetching the service again.
 */
package app.quicktools;

import android.content.Context;
import android.location.LocationManager;

/**
 * Holds the LocationManager the location toggle reads.
 */
public class LocationHelper {
    public Context context;
    public LocationManager locationManager;

    public LocationHelper(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
