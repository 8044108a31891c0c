/*
 * Checks the home tab's small map once it has loaded, and holds helpers that the other screen
 * tests import. home and top locate the fragment in tab0's container. waitForLoaded waits until
 * places, elevation and label have all arrived, and tapMap opens the enlarged map. The test reads
 * the shown elevation and checks each marker's icon against the place's altitude. It then checks
 * that the radius label's count equals the number of markers.
 */
package jp.minodex.guide.fragment;

import static jp.jcdata.tvm1.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import jp.jcdata.tvm1.MainActivity;
import jp.jcdata.tvm1.R;
import jp.minodex.core.map.MarkerExtra;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home tab's small map shows the shelters around the device, their count and the elevation. */
@RunWith(RobolectricTestRunner.class)
public class HomeMapTest {

    @Test
    public void smallMapShowsSheltersCountAndElevation() {
        MainActivity activity = start();
        HomeFragment home = home(activity);
        assertTrue(waitForLoaded(home));

        String elevationText = ((TextView) activity.findViewById(R.id.elevation_view)).getText().toString();
        assertTrue(elevationText, elevationText.matches("現在地の標高 約[0-9.]+m"));
        // All characters except digits and dots are removed; for example, "現在地の標高 約12.3m" gives
        // 12.3.
        double elevation = Double.parseDouble(elevationText.replaceAll("[^0-9.]", ""));

        int high = 0;
        for (Pair<Marker, MarkerExtra> marker : home.getMapView().getMarkers()) {
            // Above the local elevation + 6 m a place gets its _high icon; yellow places are filtered out.
            String icon = activity.getResources().getResourceEntryName(marker.first.getIconResourceId());
            // With an elevation of 12.3, an altitude of "20" is above 18.3 and so is high, while
            // "18" is not.
            boolean isHigh = Double.parseDouble(marker.second.getPlace().getAltitude()) > elevation + 6;
            assertEquals(icon, isHigh, icon.endsWith("_high"));
            assertTrue(!icon.equals("map_yellow_shelter") && !icon.equals("map_yellow_shelter_high"));
            high += isHigh ? 1 : 0;
        }
        int count = home.getMapView().getMarkers().size();
        // The test needs at least one high and one ordinary marker, so both sides of the threshold
        // are exercised.
        assertTrue(high > 0 && high < count);
        assertNotNull(find(activity, "半径2km以内の避難場所 " + count + "件"));
        // Places, elevation and labels are in: the map's indicator has stopped.
        assertEquals(View.GONE, activity.findViewById(R.id.map_layout).findViewById(R.id.activity_indicator_view).getVisibility());
    }

    public static HomeFragment home(MainActivity activity) {
        return (HomeFragment) top(activity);
    }

    /**
     * Looks only in tab0, unlike PlaceMapTest.top, which searches for whichever tab is visible.
     */
    public static Object top(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("tab0").getChildFragmentManager()
                .findFragmentById(R.id.container_framelayout);
    }

    public static boolean waitForLoaded(HomeFragment home) {
        // Places, elevation and label arrive separately, so loading counts as done only once all
        // three flags are set.
        return waitFor(() -> home.hasPlaces() && home.hasElevation() && home.hasLabel());
    }

    /** Taps the small map, which opens the enlarged map. */
    public static void tapMap(HomeFragment home) {
        View map = home.getMapView();
        // A down at time 0 and an up 10 ms later at the same point read as a tap; idle lets the
        // enlarged map open before the method returns.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
    }
}
