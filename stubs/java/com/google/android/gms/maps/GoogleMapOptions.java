package com.google.android.gms.maps;

/** Stand-in for Google Maps' map options (Google's maps can't be had here); the app passes none. */
public final class GoogleMapOptions {
}
