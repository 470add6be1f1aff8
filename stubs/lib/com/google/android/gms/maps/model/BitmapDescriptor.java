// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps Android API, Play
// services): the image of a marker icon. Nothing draws it here; it keeps the bitmap it was made from.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    // For inspection (a test reads which image the marker shows); the real class is opaque.
    public Bitmap getBitmap() {
        return bitmap;
    }
}
