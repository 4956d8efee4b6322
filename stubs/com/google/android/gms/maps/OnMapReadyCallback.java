package com.google.android.gms.maps;

/**
 * Stand-in for Play services Maps (served only from Google's Maven repository), see MapView.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
