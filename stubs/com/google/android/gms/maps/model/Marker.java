package com.google.android.gms.maps.model;

import java.util.Collection;

/**
 * Stand-in for Play services Maps' marker (served only from Google's Maven repository), made by
 * GoogleMap.addMarker; remove() takes it off the map's markers.
 */
public final class Marker {

    private final Collection<Marker> mMap;
    private final String mTitle;
    private final String mSnippet;
    private final boolean mDraggable;
    private LatLng mPosition;

    public Marker(MarkerOptions options, Collection<Marker> map) {
        mMap = map;
        mPosition = options.mPosition;
        mTitle = options.mTitle;
        mSnippet = options.mSnippet;
        mDraggable = options.mDraggable;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public boolean isDraggable() {
        return mDraggable;
    }

    public void remove() {
        mMap.remove(this);
    }
}
