/*
 * Delivers device location updates from the Google Play services fused location API through one
 * shared instance. getLocalisation first requires the GPS provider to be on, offering the system
 * location settings otherwise. It then requires the fine-location permission, which is requested
 * once through PermissionManager. When both hold, startLocalisation builds and connects a
 * GoogleApiClient, and onConnected asks for updates to the stored LocationListener. The activity,
 * listeners, client, request and a permission-asked flag live in fields shared across calls;
 * onPause stops updates and drops the listener, and onStop allows a new permission prompt.
 */
package com.telletor.tydom.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.telletor.tydom.app.camera.PermissionManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class Localisation implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, PermissionManager.PermissionManagerListener {

    /**
     * Created lazily by getInstance and reused afterwards; each getLocalisation overwrites the
     * activity and listeners kept from the previous call.
     */
    private static Localisation instance;
    /**
     * Rebuilt by every startLocalisation and null until the first one, which is why onPause checks
     * it before use.
     */
    protected GoogleApiClient mGoogleApiClient;
    protected LocationRequest mLocationRequest;
    /**
     * Request code sent with the location settings intent; the result is delivered to the
     * activity's onActivityResult, not to this class.
     */
    private int REQUEST_GPS = 5;
    private LocationListener _locationListener;
    private Activity activity;
    private IAccessLocationGranted _accessListener;
    /**
     * Set when a permission prompt starts and cleared only by onStop, so repeated calls without a
     * grant do not open the prompt again.
     */
    private boolean _askForPermission;

    public static Localisation getInstance() {
        if (instance == null) {
            instance = new Localisation();
        }

        return instance;
    }

    /**
     * Passes three gates in order: the GPS provider must be enabled, then the fine-location
     * permission must be granted, then startLocalisation runs. If GPS is off, the call ends with a
     * dialog, and getLocalisation must be called again after the user switches GPS on. If the
     * permission is missing, a grant reported to onRequestPermissionResult starts localisation
     * directly.
     */
    public void getLocalisation(final Activity activity, final LocationListener listener, final IAccessLocationGranted accessListener) {
        this.activity = activity;
        _locationListener = listener;
        _accessListener = accessListener;
        LocationManager locationManager = (LocationManager) this.activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; having network location on does not count.
        boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!gps_enabled) {
            // Create the Alert
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.activity);
            alertDialogBuilder.setTitle(this.activity.getResources().getString(R.string.SITE_LOCALISATION_POPUP_TITLE));
            alertDialogBuilder.setMessage(this.activity.getResources().getString(R.string.SITE_LOCALISATION_POPUP_MESSAGE));
            // On pressing Settings button
            alertDialogBuilder.setPositiveButton(this.activity.getResources().getString(R.string.COMMON_YES), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    Localisation.this.activity.startActivityForResult(intent, REQUEST_GPS);
                }
            });
            // On cancelling the dialog
            alertDialogBuilder.setNegativeButton(this.activity.getResources().getString(R.string.COMMON_NO), new DialogInterface.OnClickListener() {
                // Choosing No just closes the dialog, so no location is requested in this call.
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            // Showing Alert Message
            Dialog dialog = alertDialogBuilder.create();
            // Touching outside the dialog does not dismiss it, so the user answers with one of the
            // buttons.
            dialog.setCanceledOnTouchOutside(false);
            if (!dialog.isShowing()) {
                dialog.show();
            }

        } else {
            // Only ACCESS_FINE_LOCATION is checked, matching the high-accuracy request built
            // later.
            if (ContextCompat.checkSelfPermission(this.activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (!_askForPermission) {
                    _askForPermission = true;
                    // Passing this as the listener routes the outcome to
                    // onRequestPermissionResult.
                    PermissionManager.getInstance().checkLocation(this.activity, this);
                }
            } else {
                startLocalisation();
            }
        }
    }

    /**
     * Stops updates while connected and always drops the listener. Afterwards onConnected requests
     * nothing until getLocalisation supplies a listener again.
     */
    public void onPause() {
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, _locationListener);
            }
        }
        _locationListener = null;
    }

    public void onStop() {
        // Clearing the flag lets the next getLocalisation open the permission prompt again if
        // access is still missing.
        _askForPermission = false;
    }

    /**
     * Intervals are in milliseconds: updates are wanted about every 1000 ms, none are delivered
     * faster than every 1400 ms, and high accuracy favours GPS.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1400);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Runs when the client connects, including after each reconnect from
        // onConnectionSuspended.
        startLocationUpdates();
    }

    /**
     * The access listener is told first, then any previous client is disconnected and a new client
     * is built and connected. Updates start from onConnected.
     */
    private void startLocalisation() {
        if (_accessListener != null) {
            _accessListener.onAccessLocationGranted();
        }

        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }

        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // Built before connect so that mLocationRequest is ready when onConnected passes it to
        // requestLocationUpdates.
        createLocationRequest();

        mGoogleApiClient.connect();
    }


    @Override
    public void onConnectionSuspended(int i) {
        // Reconnecting the same client leads back to onConnected, which requests updates again.
        mGoogleApiClient.connect();
    }


    protected void startLocationUpdates() {
        // A null listener, as left by onPause, means no request is made.
        if (_locationListener != null) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, _locationListener);
        }
    }

    private void saveLocalisationTydom(Location location, String siteName, String tag) {

    }

    @Override
    public void onRequestPermissionResult(int requestCode, int[] grantResults) {
        // Only the first result is read, matching a single-permission request. A denial or another
        // request code changes nothing, and _askForPermission stays set until onStop.
        if ((requestCode == PermissionManager.PERMISSIONS_REQUEST_LOCATION)
                && (grantResults.length > 0)
                && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

            startLocalisation();
        }
    }

    /**
     * Notified at the start of startLocalisation, before the client is built, each time GPS is on
     * and fine-location access is held.
     */
    public interface IAccessLocationGranted {
        void onAccessLocationGranted();
    }
}
