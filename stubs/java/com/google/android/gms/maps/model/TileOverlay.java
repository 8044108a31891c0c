package com.google.android.gms.maps.model;

import java.util.List;

/** Stand-in for Google Maps' tile overlay: {@link #getTileProvider()} is where the renderer would take tiles. */
public final class TileOverlay {
    private final TileOverlayOptions options;
    private final List<TileOverlay> owner;

    public TileOverlay(TileOverlayOptions options, List<TileOverlay> owner) {
        this.options = options;
        this.owner = owner;
    }

    public TileProvider getTileProvider() {
        return options.tileProvider;
    }

    public void remove() {
        owner.remove(this);
    }
}
