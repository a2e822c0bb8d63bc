/*
 * Stand-in for Google Maps' GoogleMap (not served here): a plain map that keeps its camera and
 * markers and calls its listeners, drawing nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2f);
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private OnCameraChangeListener mCameraChangeListener;
    private OnMarkerClickListener mMarkerClickListener;

    GoogleMap() {
    }

    /** The map draws nothing, so there is no location dot to show. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    /** Applies the update at once, then tells the camera-change listener. */
    public void moveCamera(CameraUpdate update) {
        mCamera = update.applyTo(mCamera);
        if (mCameraChangeListener != null) {
            mCameraChangeListener.onCameraChange(mCamera);
        }
    }

    /** Same as moveCamera: there is no animation, the camera lands at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    /** Removes all markers. */
    public void clear() {
        mMarkers.clear();
    }

    /** What a person sees on the map: the markers currently on it (an unmodifiable copy). */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(mMarkers));
    }

    /**
     * Stands in for a tap on a marker on the device: calls the marker-click listener and returns
     * its answer; false when there is no listener or the marker is not on this map.
     */
    public boolean click(Marker marker) {
        if (mMarkerClickListener == null || !mMarkers.contains(marker)) {
            return false;
        }
        return mMarkerClickListener.onMarkerClick(marker);
    }
}
