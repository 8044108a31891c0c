package jp.minodex.guide.fragment;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static jp.jcdata.tvm1.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.jcdata.tvm1.MainActivity;
import jp.jcdata.tvm1.R;
import jp.minodex.core.json.minodex.Place;
import jp.minodex.core.map.MarkerExtra;
import jp.minodex.stub.StubServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The place map of an area shows its shelters, with _high icons against the fetched elevation. */
@RunWith(RobolectricTestRunner.class)
public class PlaceMapTest {

    @Test
    public void areaMapShowsSheltersWithHighIconsAgainstTheElevation() {
        MainActivity activity = start();
        PlaceMapFragment map = openAreaMap(activity);

        double elevation = shownElevation(map);
        assertFalse(map.getMapView().getMarkers().isEmpty());
        for (Pair<Marker, MarkerExtra> pair : map.getMapView().getMarkers()) {
            Place place = pair.second.getPlace();
            String icon = activity.getResources().getResourceEntryName(pair.first.getIconResourceId());
            assertEquals(place.getTitle() + " " + icon, Double.valueOf(place.getAltitude()) > elevation + 6, icon.endsWith("_high"));
        }

        // The always hidden AR button leaves no label in the button column.
        assertFalse(texts(map.getView()).contains("AR"));

        // The town's alert labels reached the map button, which opens the alert.
        click(map.getView().findViewById(R.id.map_button_l_alert));
        assertTrue(top(activity) instanceof CommonsDetailFragment);
    }

    @Test
    public void elevationFallsBackToGoogleAndAFailureStillEnds() {
        MainActivity activity = start();
        PlaceMapFragment map = openAreaMap(activity);

        // Over the sea GSI has no number; Google's answer (sea level) is shown.
        searchAgainAt(map, 34.625, 138.95);
        assertEquals(0.0, shownElevation(map), 0.01);

        // Outside every source: no elevation nor labels, but both count as done and the spinner stops.
        searchAgainAt(map, 35.5, 139.5);
        assertTrue(waitFor(() -> map.getView().findViewById(R.id.activity_indicator_view).getVisibility() == View.GONE));
    }

    @Test
    public void informationSheetRepliesAfterTheMapWasLeftAreDropped() {
        MainActivity activity = start();
        PlaceMapFragment map = openAreaMap(activity);
        click(map.getView().findViewById(R.id.map_button_information));
        back(activity);
        assertFalse(map.isAdded());
        // The sheet's replies arrive after the map was left.
        long until = System.nanoTime() + 2_000_000_000L;
        waitFor(() -> System.nanoTime() > until);
        assertTrue(waitForText(activity, "北地区 二丁目"));
    }

    @Test
    public void areaMapStopsLoadingWhenItsSheltersCannotBeFetched() throws Exception {
        MainActivity activity = start();
        selectTab(activity, 2);
        assertTrue(waitForText(activity, "北地区"));
        click(find(activity, "北地区"));
        assertTrue(waitForText(activity, "北地区 二丁目"));

        // The service is out of reach when the area is opened: nothing loads, but the spinner stops.
        StubServer.stop();
        try {
            click(find(activity, "北地区 二丁目"));
            PlaceMapFragment map = (PlaceMapFragment) top(activity);
            assertTrue(waitFor(() -> map.getView().findViewById(R.id.activity_indicator_view).getVisibility() == View.GONE));
            assertTrue(map.hasPlaces() && map.getMapView().getMarkers().isEmpty());
        } finally {
            StubServer.start();
        }
    }

    private static void searchAgainAt(PlaceMapFragment map, double latitude, double longitude) {
        map.getMapView().getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 14));
        idle();
        click(map.getView().findViewById(R.id.navigation).findViewById(R.id.right_button));
        assertTrue(waitFor(() -> map.hasElevation() && map.hasLabel()));
    }

    private static double shownElevation(PlaceMapFragment map) {
        TextView view = (TextView) map.getView().findViewById(R.id.elevation_view);
        Matcher matcher = Pattern.compile("([-0-9.]+)m").matcher(view.getText());
        assertTrue(view.getVisibility() == View.VISIBLE && matcher.find());
        return Double.parseDouble(matcher.group(1));
    }

    /** From the area tab, 北地区 → 北地区 二丁目; returns the place map once places, elevation and labels are in. */
    public static PlaceMapFragment openAreaMap(MainActivity activity) {
        selectTab(activity, 2);
        assertTrue(waitForText(activity, "北地区"));
        click(find(activity, "北地区"));
        assertTrue(waitForText(activity, "北地区 二丁目"));
        click(find(activity, "北地区 二丁目"));
        PlaceMapFragment map = (PlaceMapFragment) top(activity);
        assertTrue(waitFor(() -> map.hasPlaces() && map.hasElevation() && map.hasLabel() && !map.getMapView().getMarkers().isEmpty()));
        return map;
    }

    /** Taps the shelter's marker on the place map, so its callout opens. */
    public static Pair<Marker, MarkerExtra> tapMarker(PlaceMapFragment map, String title) {
        for (Pair<Marker, MarkerExtra> pair : map.getMapView().getMarkers()) {
            if (title.equals(pair.second.getTitle())) {
                map.getMapView().getMap().performMarkerClick(pair.first);
                idleFor(Duration.ofMillis(400));
                return pair;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    /** The place detail of the shelter, opened from its callout on the area map. */
    public static PlaceFragment openPlaceDetail(MainActivity activity, String title) {
        PlaceMapFragment map = openAreaMap(activity);
        tapMarker(map, title);
        click(map.getView().findViewById(R.id.button_right));
        return (PlaceFragment) top(activity);
    }

    /** The app goes to the background and returns; how many views the top screen's layout (its lists or pages) then holds. */
    static int viewsAfterResume(MainActivity activity, int layoutId) {
        getInstrumentation().callActivityOnPause(activity);
        getInstrumentation().callActivityOnResume(activity);
        idle();
        return ((ViewGroup) top(activity).getView().findViewById(layoutId)).getChildCount();
    }

    /** The screen on top of the current guide tab. */
    public static Fragment top(MainActivity activity) {
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isVisible() && tab.getTag() != null && tab.getTag().startsWith("tab")) {
                return tab.getChildFragmentManager().findFragmentById(R.id.container_framelayout);
            }
        }
        return null;
    }
}
