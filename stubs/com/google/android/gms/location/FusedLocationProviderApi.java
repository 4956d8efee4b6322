/*
 * Maps each app listener to one platform listener registered with the LocationManager of the
 * client's context. Requesting again for the same listener first removes the earlier registration.
 * The newest last known fix is posted to the main looper and is delivered only if that same
 * registration is still current when the task runs.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play services' fused location provider (served only from Google's Maven repository
 * and needing the Play services app). Hands on the fixes of the platform's LocationManager: GPS and
 * network for PRIORITY_HIGH_ACCURACY, network otherwise; the newest last known fix comes first.
 */
public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> mListeners = new HashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    FusedLocationProviderApi() {
    }

    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        final android.location.LocationListener platformListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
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
        };
        mListeners.put(listener, platformListener);

        LocationManager locationManager = locationManager(client);
        String[] providers = request.mPriority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[] {LocationManager.NETWORK_PROVIDER};
        Location lastFix = null;
        for (String provider : providers) {
            if (locationManager.getAllProviders().contains(provider)) {
                locationManager.requestLocationUpdates(provider, request.mInterval, 0, platformListener, Looper.getMainLooper());
                Location fix = locationManager.getLastKnownLocation(provider);
                if (fix != null && (lastFix == null || fix.getTime() > lastFix.getTime())) {
                    lastFix = fix;
                }
            }
        }
        if (lastFix != null) {
            final Location fix = lastFix;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListeners.get(listener) == platformListener) {
                        listener.onLocationChanged(fix);
                    }
                }
            });
        }
        return new PendingResult<>();
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener platformListener = mListeners.remove(listener);
        if (platformListener != null) {
            locationManager(client).removeUpdates(platformListener);
        }
        return new PendingResult<>();
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
