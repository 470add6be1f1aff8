// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (Google Maps Android API, Play
// services): called back by getMapAsync with the GoogleMap.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
