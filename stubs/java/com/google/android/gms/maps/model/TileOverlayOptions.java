package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' tile overlay options. */
public final class TileOverlayOptions {
    /**
     * No getters here, unlike the real isVisible() and getTileProvider().
     */
    boolean visible = true;
    TileProvider tileProvider;

    public TileOverlayOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }
}
