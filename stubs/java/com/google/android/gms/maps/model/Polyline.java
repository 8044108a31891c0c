package com.google.android.gms.maps.model;

import java.util.List;

/** Stand-in for Google Maps' polyline: its points in memory. */
public final class Polyline {
    private final PolylineOptions options;
    private final List<Polyline> owner;

    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.options = options;
        this.owner = owner;
    }

    /**
     * Gives the live points list; the real getPoints() returns a copy.
     */
    public List<LatLng> getPoints() {
        return options.points;
    }

    public void remove() {
        owner.remove(this);
    }
}
