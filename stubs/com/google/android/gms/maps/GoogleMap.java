/*
 * Holds markers, camera and listeners in plain fields. animateCamera jumps straight to the target
 * with no animation, where Maps moves the camera over time. addMarker gives each marker this map's
 * own list, so remove() takes it out, and getMarkers returns a copy.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play services Maps' map (served only from Google's Maven repository), see MapView.
 * Keeps its markers and camera; with no tiles to load it is loaded at once. The perform* methods
 * play a user's tap, long press, info window tap or marker drag to the listeners set.
 */
public final class GoogleMap {

    private final List<Marker> mMarkers = new ArrayList<>();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private boolean mMyLocationEnabled;
    private OnMapClickListener mMapClickListener;
    private OnMapLongClickListener mMapLongClickListener;
    private OnMarkerDragListener mMarkerDragListener;
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;

    GoogleMap() {
    }

    /**
     * Only stores the flag, with no location dot and no permission check; Maps throws a
     * SecurityException when location permission is missing.
     */
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mMapLongClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        mMarkerDragListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    public void animateCamera(CameraUpdate update) {
        mCameraPosition = new CameraPosition(update.mTarget, update.mZoom);
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkers);
        mMarkers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    public void performClick(LatLng point) {
        if (mMapClickListener != null) {
            mMapClickListener.onMapClick(point);
        }
    }

    public void performLongClick(LatLng point) {
        if (mMapLongClickListener != null) {
            mMapLongClickListener.onMapLongClick(point);
        }
    }

    /**
     * Builds the marker's info window through the adapter, as the map does when it shows it, then
     * reports the tap on it.
     */
    public void performInfoWindowClick(Marker marker) {
        if (mInfoWindowAdapter != null && mInfoWindowAdapter.getInfoWindow(marker) == null) {
            mInfoWindowAdapter.getInfoContents(marker);
        }
        if (mInfoWindowClickListener != null) {
            mInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /**
     * Drags a draggable marker to the given position; a marker that is not draggable stays put.
     */
    public void performMarkerDrag(Marker marker, LatLng to) {
        if (!marker.isDraggable()) {
            return;
        }
        if (mMarkerDragListener != null) {
            mMarkerDragListener.onMarkerDragStart(marker);
        }
        marker.setPosition(to);
        if (mMarkerDragListener != null) {
            mMarkerDragListener.onMarkerDrag(marker);
            mMarkerDragListener.onMarkerDragEnd(marker);
        }
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
