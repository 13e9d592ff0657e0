package com.evvitix.ixonosottlibrary.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Location listener placeholder; all location queries report nothing and
 * the update methods do nothing.
 *
 * The singleton pattern used in this LocationUtils, ensures that only one instance of every object
 * exists in a java virtual machine. The singleton pattern provides way to create a class which can
 * have only one instance with global point of access.
 */
public class LocationUtils implements LocationListener {

    public static final String TAG = "LocationUtils";

    /**
     * Location intent response definitions
     */
    public static final String ACTION_LOCATION_UPDATE =
            "com.evvitix.ixonosottlibrary.ACTION_LOCATION_UPDATE";
    public static final String INTENT_EXTRA_LOCATION_ENABLED = "INTENT_EXTRA_LOCATION_ENABLED";

    /**
     * Location utilities singleton object
     */
    private static LocationUtils sLocationUtilsInstance;

    /**
     * Location utilities singleton instance retriever.
     * @param context Application context.
     * @return The LocationUtils instance of the application. If already created, returns the same
     * instance.
     */
    public static LocationUtils getInstance(Context context) {
        // Not synchronized: two threads calling this at once can each create an instance.
        if (sLocationUtilsInstance == null) {
            // The context is accepted but the constructor does not keep it.
            sLocationUtilsInstance = new LocationUtils(context);
        }
        return sLocationUtilsInstance;
    }

    /**
     * The constructor with the private access, used in "getInstance".
     *
     * @param context Application context used in the "getInstance".
     */
    private LocationUtils(Context context) {
    }

    /**
     * Starts the location updates. Does nothing.
     */
    public void startLocationUpdates() {
    }

    /**
     * Stops the location updates. Does nothing.
     */
    public void stopLocationUpdates() {
    }

    /**
     * Gets the last available user's location.
     *
     * @return Always null.
     */
    public Location getLocation() {
        // Callers must handle null, since no location is ever tracked.
        return null;
    }

    /**
     * Returns if location setting is enabled in device settings.
     *
     * @return Always false.
     */
    public boolean isEnabled() {
        // Always reports disabled, so callers that gate on it never proceed.
        return false;
    }

    /**
     * Checks if user has enabled the location to be allowed to be used.
     */
    public boolean isLocationEnabled() {
        // TODO: location enable check
        return false;
    }

    /**
     * Checks if permission for the device location is granted.
     */
    public boolean isPermissionGranted() {
        // TODO: permissions
        return false;
    }

    /**
     * Location callbacks are empty, so any updates delivered to this listener are dropped.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
