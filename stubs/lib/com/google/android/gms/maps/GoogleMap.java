// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps Android API, Play services): a map
// that draws nothing but keeps what the app gives it: markers, camera, map type, layers, UiSettings
// and listeners. Camera moves end at once; callbacks come on the main thread as on the real map.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private boolean buildingsEnabled = true;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    // Removes every marker.
    public void clear() {
        markers.clear();
    }

    // For inspection: the markers the real map would show, in the order they were added.
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(markers));
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, 0, callback);
    }

    // Nothing is drawn, so the animation ends at once: the camera is at its goal and onFinish comes
    // next on the main thread.
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        cameraPosition = update.applyTo(cameraPosition);
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            });
        }
    }

    // Animations end at once here, so there is none to stop.
    public void stopAnimation() {
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        this.mapType = type;
    }

    public void setTrafficEnabled(boolean enabled) {
        this.trafficEnabled = enabled;
    }

    public void setBuildingsEnabled(boolean enabled) {
        this.buildingsEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // With nothing to render, the map is loaded as soon as the callback is set: it is called once,
    // next on the main thread.
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.onInfoWindowClickListener = listener;
    }

    // The user's tap on a marker's info window, as the real map delivers it.
    public void performInfoWindowClick(Marker marker) {
        if (onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }
}
