// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps Android API, Play services): a
// camera move made by CameraUpdateFactory, applied by GoogleMap.moveCamera/animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLng target;
    private final float zoom;

    // A whole new position, or else a new target and/or zoom (null / NaN keep the current one).
    CameraUpdate(CameraPosition position, LatLng target, float zoom) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition current) {
        if (position != null) {
            return position;
        }
        return new CameraPosition(target != null ? target : current.target,
                Float.isNaN(zoom) ? current.zoom : zoom, current.tilt, current.bearing);
    }
}
