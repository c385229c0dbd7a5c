package com.dalsatro.legendcommon.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class GpsUtils {

    /**
     * The last position the GPS provider knows, else the network provider's; null when neither
     * has one or the app may not read them.
     */
    public static Location getGpsLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return location;
    }
}
