package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for Google Maps' marker: its options in memory. {@link #getIconResourceId()} tells which drawable the
 * renderer would show (the real marker has no getter for it; the stand-in has no renderer).
 */
public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> owner;

    public Marker(MarkerOptions options, List<Marker> owner) {
        this.options = options;
        this.owner = owner;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setPosition(LatLng position) {
        options.position = position;
    }

    public String getTitle() {
        return options.title;
    }

    public float getRotation() {
        return options.rotation;
    }

    public int getIconResourceId() {
        return options.icon == null ? 0 : options.icon.resourceId;
    }

    public void hideInfoWindow() {
    }

    public void remove() {
        owner.remove(this);
    }
}
