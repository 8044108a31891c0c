/*
 * Checks CoreLocationManager's static distance and bearing formulas. It also checks the latitude
 * and longitude bounds of a box around the known location, and how provider updates reach update
 * listeners. The box and update tests feed locations through Robolectric's LocationManager shadow
 * and then read them back through CoreLocationManager.getInstance(). The distance formula also
 * measures the box bounds, so both must agree to within 1 m.
 */
package jp.minodex.core.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The rules the home screen's distances, directions and offline box rest on. */
@RunWith(RobolectricTestRunner.class)
public class CoreLocationManagerTest {

    /**
     * Shimoda, the same point as AppTestSupport.LATITUDE and LONGITUDE.
     */
    private static final double LAT = 34.6796, LNG = 138.9453;

    /**
     * Each call gives a fresh GPS fix stamped with the current time on both the wall clock and the
     * elapsed-realtime clock.
     */
    private Location shimoda() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(LAT);
        location.setLongitude(LNG);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void distanceIsInMetresForUnitOneAndDirectionIsACompassBearing() {
        // One degree of latitude is about 111.2 km.
        assertEquals(111195, CoreLocationManager.distance(34, LNG, 35, LNG, 1), 5);
        // Unit 0 gives the same distance in kilometres: 111195 m becomes 111.195.
        assertEquals(111.195, CoreLocationManager.distance(34, LNG, 35, LNG, 0), 0.005);
        // A step of 0.01° north gives 0 and south gives 180. East and west get the wider tolerance
        // of 0.1.
        assertEquals(0, CoreLocationManager.direction(LAT, LNG, LAT + 0.01, LNG), 0.01);
        assertEquals(90, CoreLocationManager.direction(LAT, LNG, LAT, LNG + 0.01), 0.1);
        assertEquals(180, CoreLocationManager.direction(LAT, LNG, LAT - 0.01, LNG), 0.01);
        // West is 270, not -90: the caller keeps -1 for "not computed".
        assertEquals(270, CoreLocationManager.direction(LAT, LNG, LAT, LNG - 0.01), 0.1);
    }

    @Test
    public void radiusBoxNeedsALocationAndSpansTheRadiusBothWays() {
        CoreLocationManager manager = CoreLocationManager.getInstance();
        // With no known location the box methods return −1; two of the four bounds are checked for
        // that.
        assertEquals(-1, manager.latitudeFromRadiusInMeter(1000), 0);
        assertEquals(-1, manager.longitudeToRadiusInMeter(1000), 0);

        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider's last known location is set, and that is enough for the box
        // methods to compute.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, shimoda());

        double latFrom = manager.latitudeFromRadiusInMeter(1000), latTo = manager.latitudeToRadiusInMeter(1000);
        double lngFrom = manager.longitudeFromRadiusInMeter(1000), lngTo = manager.longitudeToRadiusInMeter(1000);
        // Each bound lies 1000 m from the centre along its own axis, within 1 m. For example,
        // latTo is about 1000 / 111195 ≈ 0.009° north of LAT.
        assertEquals(1000, CoreLocationManager.distance(LAT, LNG, latTo, LNG, 1), 1);
        assertEquals(1000, CoreLocationManager.distance(latFrom, LNG, LAT, LNG, 1), 1);
        assertEquals(1000, CoreLocationManager.distance(LAT, LNG, LAT, lngTo, 1), 1);
        assertEquals(1000, CoreLocationManager.distance(LAT, lngFrom, LAT, LNG, 1), 1);
    }

    @Test
    public void aProviderUpdateReachesTheListenersWithTheOldAndNewLocation() {
        CoreLocationManager manager = CoreLocationManager.getInstance();
        final List<Location[]> updates = new ArrayList<Location[]>();
        // The listener receives the old and new locations with their times; only the two locations
        // are kept.
        manager.addUpdateListener((oldLoc, oldTime, newLoc, newTime) -> updates.add(new Location[] {oldLoc, newLoc}));

        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location first = shimoda();
        shadowOf(locationManager).simulateLocation(first);
        Location second = shimoda();
        second.setLatitude(LAT + 0.01);
        // The second fix is 0.01° north and 20 s later on both clocks, so it is a distinct, newer
        // location.
        second.setTime(first.getTime() + 20000);
        second.setElapsedRealtimeNanos(first.getElapsedRealtimeNanos() + 20000000000L);
        shadowOf(locationManager).simulateLocation(second);
        shadowOf(Looper.getMainLooper()).idle();

        // The test accepts more than two updates and then checks only the last one.
        assertTrue("updates: " + updates.size(), updates.size() >= 2);
        Location[] last = updates.get(updates.size() - 1);
        assertEquals(LAT + 0.01, last[1].getLatitude(), 1e-9);
        assertEquals(LAT, last[0].getLatitude(), 1e-9);
        // The last update's new location must be the very object that getLocation returns.
        assertSame(manager.getLocation(), last[1]);
    }
}
