// Stand-in for com.google.android.gms.maps.UiSettings (Google Maps Android API, Play services): the
// map's on-screen controls, kept as settings; nothing draws them.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControlsEnabled;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        this.zoomControlsEnabled = enabled;
    }
}
