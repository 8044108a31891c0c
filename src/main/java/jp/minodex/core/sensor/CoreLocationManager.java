/*
 * Keeps one location source for each running application. getInstance() builds it and registers
 * for GPS and network fixes on the main looper, and later calls retry the registration until one
 * provider accepts it. Each fix, whether from a provider or from setMapViewLocation, goes through
 * update(), which replaces the stored location and time and passes the old and new values to every
 * registered listener. Before any fix arrives, getLocation() falls back to the newest last-known
 * provider location. Static helpers give great-circle distance and bearing, and instance helpers
 * give a degree box around the current location.
 */
package jp.minodex.core.sensor;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.minodex.core.application.AnalyticsApplication;
import jp.minodex.core.application.AppUtil;

/**
 * The device location from the GPS and network providers, with update listeners and the
 * distance/direction helpers.
 */
public class CoreLocationManager {

    /** Mean earth radius in metres. */
    private static final double EARTH_RADIUS = 6371008.8;
    /**
     * Requested spacing of provider updates: fixes at least 10 s and 10 m apart, passed as hints
     * to requestLocationUpdates.
     */
    private static final long MIN_TIME_MILLIS = 10000;
    private static final float MIN_DISTANCE_METERS = 10;

    private static CoreLocationManager instance;

    private final Context context;
    private final LocationManager locationManager;
    private final List<CoreLocationInterface.CoreLocationUpdateListener> listeners = new ArrayList<CoreLocationInterface.CoreLocationUpdateListener>();
    /**
     * The current fix and its time. For the last-known fallback the time is the provider's fix
     * time; after each update() it is the wall-clock time of receipt.
     */
    private Location location;
    private long time;
    /**
     * Becomes true once at least one provider accepts the request. It stays false while the
     * permission is missing, so getInstance() retries.
     */
    private boolean requestingUpdates = false;

    /**
     * Only onLocationChanged has an effect; status changes and providers being switched on or off
     * are ignored.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            update(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /** The manager of the running application (a new one when the application changed). */
    public static synchronized CoreLocationManager getInstance() {
        // Compares by identity, so a different application object gets a fresh manager.
        if (instance == null || instance.context != AnalyticsApplication.getInstance()) {
            instance = new CoreLocationManager(AnalyticsApplication.getInstance());
        }
        // Asks again while the permission is missing, as it may be granted later.
        if (!instance.requestingUpdates) {
            instance.requestUpdates();
        }
        return instance;
    }

    private CoreLocationManager(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void requestUpdates() {
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                // Providers the device lacks are skipped rather than requested.
                if (locationManager.getAllProviders().contains(provider)) {
                    // Callbacks arrive on the main looper, so update() and the listeners run on
                    // the UI thread whichever thread called getInstance().
                    locationManager.requestLocationUpdates(provider, MIN_TIME_MILLIS, MIN_DISTANCE_METERS, locationListener, Looper.getMainLooper());
                    requestingUpdates = true;
                }
            } catch (SecurityException e) {
                // A missing permission leaves requestingUpdates unchanged for this provider, and
                // the loop still tries the next one.
                Log.e(AppUtil.getTag(), "No location permission.", e);
            }
        }
    }

    /** The latest fix; before the first update, the newer of the providers' last known ones. */
    public Location getLocation() {
        // Filled lazily. While the providers have no last-known location this stays null and is
        // looked up again on each call, until a fix or a last-known location exists.
        if (location == null) {
            location = lastKnownLocation();
            if (location != null) {
                time = location.getTime();
            }
        }
        return location;
    }

    public boolean hasLocation() {
        return getLocation() != null;
    }

    /** The location the map view reports counts as an update. */
    public void setMapViewLocation(Location location) {
        if (location != null) {
            update(location);
        }
    }

    public void addUpdateListener(CoreLocationInterface.CoreLocationUpdateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeUpdateListener(CoreLocationInterface.CoreLocationUpdateListener listener) {
        listeners.remove(listener);
    }

    private Location lastKnownLocation() {
        Location best = null;
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location last = locationManager.getLastKnownLocation(provider);
                // Keeps the newer location by fix time: a GPS fix from 10 min ago loses to a
                // network fix from 1 min ago.
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                Log.e(AppUtil.getTag(), "No last known location from " + provider, e);
            }
        }
        return best;
    }

    private void update(Location newLocation) {
        // Reads through getLocation() before overwriting, so the first update reports the
        // last-known fallback as the old location. oldTime is read after this call because
        // getLocation() may set time.
        Location oldLocation = getLocation();
        long oldTime = time;
        location = newLocation;
        time = System.currentTimeMillis();
        // Iterates over a copy, so a listener may add or remove listeners inside onUpdate without
        // breaking the loop.
        for (CoreLocationInterface.CoreLocationUpdateListener listener : new ArrayList<CoreLocationInterface.CoreLocationUpdateListener>(listeners)) {
            listener.onUpdate(oldLocation, oldTime, newLocation, time);
        }
    }

    // The box of the given radius around the current location, in degrees; -1 without a location.

    public double latitudeFromRadiusInMeter(int radius) {
        return hasLocation() ? getLocation().getLatitude() - latitudeDelta(radius) : -1;
    }

    public double latitudeToRadiusInMeter(int radius) {
        return hasLocation() ? getLocation().getLatitude() + latitudeDelta(radius) : -1;
    }

    public double longitudeFromRadiusInMeter(int radius) {
        return hasLocation() ? getLocation().getLongitude() - longitudeDelta(radius) : -1;
    }

    public double longitudeToRadiusInMeter(int radius) {
        return hasLocation() ? getLocation().getLongitude() + longitudeDelta(radius) : -1;
    }

    /**
     * Arc length divided by radius gives the angle: 1000 m / 6371008.8 m ≈ 1.5696e-4 rad ≈
     * 0.008993°.
     */
    private double latitudeDelta(int radius) {
        return Math.toDegrees(radius / EARTH_RADIUS);
    }

    /**
     * Circles of longitude shrink by cos(latitude), so at 60° the same 1000 m spans about
     * 0.017986°. This needs a location, which the callers check with hasLocation() first.
     */
    private double longitudeDelta(int radius) {
        return Math.toDegrees(radius / (EARTH_RADIUS * Math.cos(Math.toRadians(getLocation().getLatitude()))));
    }

    /** Great-circle distance; unit 1 gives metres, any other unit kilometres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2, int unit) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Haversine formula. From (0,0) to (1,0), dLat is 0.017453 rad, so meters ≈ 6371008.8 ×
        // 0.017453 ≈ 111195, returned as 111.195 for any unit other than 1.
        double meters = 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return unit == 1 ? meters : meters / 1000;
    }

    /** Initial bearing from the first point to the second, in degrees 0..360 (0 = north, 90 = east). */
    public static double direction(double lat1, double lng1, double lat2, double lng2) {
        double phi1 = Math.toRadians(lat1);
        double phi2 = Math.toRadians(lat2);
        double dLng = Math.toRadians(lng2 - lng1);
        double y = Math.sin(dLng) * Math.cos(phi2);
        double x = Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(dLng);
        // atan2 gives −180..180; adding 360 and taking the remainder maps that to 0..360. From
        // (0,0) to (0,−1), atan2 gives −90, which is returned as 270 (west).
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }
}
