/*
 * Unlike the real map, this one needs no loaded map service: MapView constructs it, and
 * map-loaded, location and camera callbacks are posted to the main looper, so a test must run that
 * looper before it sees them.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' map object (a renderer and a Google service, which can't be had here). It keeps the
 * markers, polylines, tile overlays, UI settings, camera and listeners in memory and draws nothing. Camera moves
 * take effect at once and are reported to the camera-change listener on the main looper, as the real map reports
 * them after rendering; an animated move ends by calling its callback.
 */
public final class GoogleMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    final List<TileOverlay> tileOverlays = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private OnCameraChangeListener cameraChangeListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private OnMarkerClickListener markerClickListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private boolean myLocationEnabled;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (callback != null) {
            handler.post(() -> {
                if (mapLoadedCallback == callback) {
                    callback.onMapLoaded();
                }
            });
        }
    }

    /** With the layer on, the host's last known location is reported as the map's own location. */
    public void setMyLocationEnabled(boolean enabled) {
        // The Maps SDK throws SecurityException here without location permission; this stub
        // catches it in reportMyLocation and simply reports nothing.
        myLocationEnabled = enabled;
        if (enabled) {
            handler.post(this::reportMyLocation);
        }
    }

    private void reportMyLocation() {
        if (!myLocationEnabled || myLocationChangeListener == null) {
            return;
        }
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                myLocationChangeListener.onMyLocationChange(location);
            }
        } catch (SecurityException e) {
            // no location permission: the layer shows nothing
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
        handler.post(this::reportMyLocation);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, viewWidth(), viewHeight());
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.target.apply(camera, viewWidth(), viewHeight());
        handler.post(this::reportCameraChange);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, 0, callback);
    }

    public void animateCamera(final CameraUpdate update, int durationMs, final CancelableCallback callback) {
        handler.postDelayed(() -> {
            camera = update.target.apply(camera, viewWidth(), viewHeight());
            reportCameraChange();
            if (callback != null) {
                callback.onFinish();
            }
        }, Math.max(0, durationMs));
    }

    void reportCameraChange() {
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    /** A tap on a marker, as the renderer reports it (the stand-in has no renderer: tests tap here). */
    public boolean performMarkerClick(Marker marker) {
        // With no listener or a false result, the real map centres on the marker and opens its
        // info window; this stub does neither and returns false.
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options, tileOverlays);
        tileOverlays.add(overlay);
        return overlay;
    }

    private int viewWidth() {
        // The Maps SDK rejects newLatLngBounds with padding before layout, whereas here a view
        // without size counts as 256 pixels square.
        return view.getWidth() > 0 ? view.getWidth() : 256;
    }

    private int viewHeight() {
        return view.getHeight() > 0 ? view.getHeight() : 256;
    }
}
