package com.google.android.gms.common;

/**
 * Stand-in for Play services' connection result (served only from Google's Maven repository). The
 * stand-in GoogleApiClient never fails to connect, so none is ever made.
 */
public final class ConnectionResult {
}
