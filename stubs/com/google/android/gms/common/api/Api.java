package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' API token (served only from Google's Maven repository), see
 * GoogleApiClient.
 */
public final class Api {
}
