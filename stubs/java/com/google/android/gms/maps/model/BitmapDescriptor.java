package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' bitmap descriptor: the drawable resource a marker shows. */
public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
