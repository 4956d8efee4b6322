package com.google.android.gms.maps.model;

/**
 * Stand-in for Play services Maps' camera position (served only from Google's Maven repository):
 * where GoogleMap's camera looks.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
