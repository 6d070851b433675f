package com.garvetia.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import com.parse.ParseGeoPoint;

/**
 * The device's location and distances from it. Without the location permission there is no
 * location: getCurrentLocation gives null and no distance is delivered.
 */
public class LocationUtils {

    /**
     * How long the asynchronous lookup waits for a location fix.
     */
    private static final long LOCATION_TIMEOUT_MILLIS = 10000;

    public static boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The newest location any enabled provider already knows, or null.
     */
    public static ParseGeoPoint getCurrentLocation() {
        Context context = Settings.getInstance().getContext();
        if (!hasLocationPermission(context)) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest == null ? null : new ParseGeoPoint(newest.getLatitude(), newest.getLongitude());
    }

    /**
     * Distance in km from the last known location. When either point is unknown it is
     * Double.MAX_VALUE, so such places sort after the ones with a distance.
     */
    public static double getDistanceInKmTo(ParseGeoPoint point) {
        ParseGeoPoint currentLocation = getCurrentLocation();
        if (currentLocation == null || point == null) {
            return Double.MAX_VALUE;
        }
        return currentLocation.distanceInKilometersTo(point);
    }

    /**
     * Asks for a fresh location fix and hands the distance in km to the listener on the main
     * thread. Without permission, or when no fix arrives in time, the listener is not called.
     */
    public static void getDistanceInKmTo(final ParseGeoPoint point, final OnDistanceListener listener) {
        if (!hasLocationPermission(Settings.getInstance().getContext())) {
            return;
        }
        ParseGeoPoint.getCurrentLocationInBackground(LOCATION_TIMEOUT_MILLIS, (location, e) -> {
            if (e == null) {
                listener.onDistance(location.distanceInKilometersTo(point));
            }
        });
    }

    public interface OnDistanceListener {
        void onDistance(double distance);
    }
}
