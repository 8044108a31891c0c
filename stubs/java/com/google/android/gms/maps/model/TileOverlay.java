package com.google.android.gms.maps.model;

import java.util.List;

/** Stand-in for Google Maps' tile overlay: kept by the map until removed (there is no renderer to take its tiles). */
public final class TileOverlay {
    private final List<TileOverlay> owner;

    public TileOverlay(TileOverlayOptions options, List<TileOverlay> owner) {
        this.owner = owner;
    }

    public void remove() {
        owner.remove(this);
    }
}
