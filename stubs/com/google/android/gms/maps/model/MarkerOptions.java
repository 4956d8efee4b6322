package com.google.android.gms.maps.model;

/**
 * Stand-in for Play services Maps' marker options (served only from Google's Maven repository),
 * see GoogleMap.addMarker. Nothing is drawn, so the anchor is not kept.
 */
public final class MarkerOptions {

    LatLng mPosition;
    String mTitle;
    String mSnippet;
    boolean mDraggable;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        mSnippet = snippet;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        mDraggable = draggable;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }
}
