/*
 * Unlike the Maps SDK's factory, which fails until the maps service has been initialized, these
 * build updates at any time; each is a function of the current camera and view size that GoogleMap
 * evaluates only when it applies it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Stand-in for Google Maps' camera update factory: the camera moves as the real one would, nothing is drawn. */
public final class CameraUpdateFactory {
    private static final float MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate((current, width, height) -> new CameraPosition(latLng, current.zoom));
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate((current, width, height) -> new CameraPosition(latLng, zoom));
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((current, width, height) -> fit(bounds, width, height, padding));
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate((current, viewWidth, viewHeight) -> fit(bounds, width, height, padding));
    }

    /** The largest zoom at which the bounds fit into the view less its padding, centred on them. */
    private static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding) {
        double x1 = Projection.worldX(bounds.southwest.longitude, 0);
        double x2 = Projection.worldX(bounds.northeast.longitude, 0);
        double y1 = Projection.worldY(bounds.northeast.latitude, 0);
        double y2 = Projection.worldY(bounds.southwest.latitude, 0);
        double availableWidth = Math.max(1, width - 2 * padding);
        double availableHeight = Math.max(1, height - 2 * padding);
        double zoomX = x2 - x1 <= 0 ? MAX_ZOOM : Math.log(availableWidth / (x2 - x1)) / Math.log(2);
        double zoomY = y2 - y1 <= 0 ? MAX_ZOOM : Math.log(availableHeight / (y2 - y1)) / Math.log(2);
        float zoom = (float) Math.max(0, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
        LatLng center = new LatLng(Projection.latitude((y1 + y2) / 2, 0), Projection.longitude((x1 + x2) / 2, 0));
        return new CameraPosition(center, zoom);
    }
}
