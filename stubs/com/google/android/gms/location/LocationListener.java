package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Play services' location listener (served only from Google's Maven repository), see
 * FusedLocationProviderApi.
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
