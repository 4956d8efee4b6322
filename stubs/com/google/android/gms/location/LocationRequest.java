package com.google.android.gms.location;

/**
 * Stand-in for Play services' location request (served only from Google's Maven repository), see
 * FusedLocationProviderApi.
 */
public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long mInterval = 3600000;
    int mPriority = 102; // PRIORITY_BALANCED_POWER_ACCURACY, the default

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    /**
     * The platform's LocationManager has no fastest interval: the value is not used.
     */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }
}
