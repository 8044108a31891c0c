/*
 * Opens the area map, taps the marker of one shelter, goes through its callout to start guidance,
 * and then checks the route screen's map. That map must hold three markers in order: the user's
 * green pin, the shelter's red pin and the travel marker. Its first polyline must run from the
 * user to the shelter, and after one second of animation the travel marker must have reached the
 * route's second point. The polylines helper reads the map's private list by reflection and is
 * also used by SafetySearchTest.
 */
package jp.minodex.guide.fragment;

import static jp.jcdata.tvm1.AppTestSupport.*;
import static jp.minodex.guide.fragment.PlaceMapTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import jp.jcdata.tvm1.MainActivity;
import jp.jcdata.tvm1.R;
import jp.minodex.core.map.CoreMapView;
import jp.minodex.core.map.MarkerExtra;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The route from a marker's callout: both pins, the stand-in's route line, the travel marker on it. */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {

    @Test
    public void routeShowsPinsPolylineAndMovesTheTravelMarker() throws Exception {
        MainActivity activity = start();
        PlaceMapFragment placeMap = openAreaMap(activity);
        // Only the marker's extra is kept, as the source of the shelter's expected position.
        MarkerExtra shelter = tapMarker(placeMap, "下田高等学校").second;
        click(placeMap.getView().findViewById(R.id.button_left));
        click(activity, "ルート案内を開始");

        CoreMapView map = (CoreMapView) top(activity).getView().findViewById(R.id.map);
        // Markers appear asynchronously; a count of three means both pins and the travel marker
        // are placed.
        assertTrue(waitFor(() -> map.getMarkers().size() == 3));
        List<Pair<Marker, MarkerExtra>> markers = map.getMarkers();
        LatLng user = new LatLng(LATITUDE, LONGITUDE);
        assertPin(markers.get(0).first, "現在地", R.drawable.map_shelter_pin_green, user);
        assertPin(markers.get(1).first, "下田高等学校", R.drawable.map_shelter_pin_red, shelter.getLatLng());

        // The first polyline is taken as the route; three or more points means at least one point
        // lies between its two ends.
        List<LatLng> route = polylines(map.getMap()).get(0).getPoints();
        assertTrue(route.size() >= 3);
        assertNear(user, route.get(0));
        assertNear(shelter.getLatLng(), route.get(route.size() - 1));

        Marker travel = markers.get(2).first;
        assertEquals(R.drawable.map_marker_travel, travel.getIconResourceId());
        // After one second of idle time the travel marker is expected at the route's second point,
        // within 1e-4 degrees, a looser bound than the 1e-5 used for the pins.
        idleFor(Duration.ofSeconds(1));
        // The last frame may pass the point by a frame's step.
        assertEquals(route.get(1).latitude, travel.getPosition().latitude, 1e-4);
        assertEquals(route.get(1).longitude, travel.getPosition().longitude, 1e-4);
    }

    /**
     * Checks a pin's title, icon resource and position, the position to within 1e-5 degrees.
     */
    private static void assertPin(Marker marker, String title, int icon, LatLng position) {
        assertEquals(title, marker.getTitle());
        assertEquals(icon, marker.getIconResourceId());
        assertNear(position, marker.getPosition());
    }

    /**
     * 1e-5 degrees of latitude is roughly a metre, so start and end points must match almost
     * exactly.
     */
    private static void assertNear(LatLng expected, LatLng actual) {
        assertEquals(expected.latitude, actual.latitude, 1e-5);
        assertEquals(expected.longitude, actual.longitude, 1e-5);
    }

    /** The lines the map holds (the stand-in map has no getter, as the real one has none). */
    @SuppressWarnings("unchecked")
    static List<Polyline> polylines(GoogleMap map) throws Exception {
        // getDeclaredField throws NoSuchFieldException when no field named polylines exists, which
        // fails the calling test.
        Field field = GoogleMap.class.getDeclaredField("polylines");
        // setAccessible lets the read succeed whatever the field's access modifier; the unchecked
        // cast assumes the field holds a List of Polyline.
        field.setAccessible(true);
        return (List<Polyline>) field.get(map);
    }
}
