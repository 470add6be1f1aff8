// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps Android API, Play services): a
// marker on a GoogleMap, holding the MarkerOptions it was added with. Nothing draws it.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;
    private boolean infoWindowShown;

    // Made by GoogleMap.addMarker.
    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    // For inspection (a test reads the icon the marker shows); the real Marker has no such getter.
    public MarkerOptions getOptions() {
        return options;
    }
}
