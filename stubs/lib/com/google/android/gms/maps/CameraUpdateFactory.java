// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Maps Android API, Play
// services): makes the camera moves this app asks for.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(cameraPosition, null, Float.NaN);
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(null, latLng, Float.NaN);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, null, zoom);
    }

    // Centres the bounds, untilted and north up, at the largest zoom (2..21) at which their wider
    // span still fits one 256-pixel tile width; nothing is drawn, so padding changes nothing here.
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                bounds.northeast.longitude - bounds.southwest.longitude);
        float zoom = span <= 0 ? 21f : (float) Math.min(21.0, Math.max(2.0, Math.log(360.0 / span) / Math.log(2)));
        return new CameraUpdate(new CameraPosition(bounds.getCenter(), zoom, 0f, 0f), null, Float.NaN);
    }
}
