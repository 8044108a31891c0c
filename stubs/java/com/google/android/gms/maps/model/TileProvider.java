package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' tile provider interface. */
public interface TileProvider {
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
