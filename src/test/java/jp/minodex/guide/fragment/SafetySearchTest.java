/*
 * Searches Person Finder by name from home's safety button and opens the result row of the person
 * with the given note count, landing on the map tagged safety_map. The first test checks that
 * map's markers, route line, last-seen title and entry date. It then checks the return to the
 * results and the two message-board buttons that open in the modal browser. The second test checks
 * a person whose single note gives no markers. openSafetyMap and positions are also used by
 * SafetyEnrollTest.
 */
package jp.minodex.guide.fragment;

import static jp.jcdata.tvm1.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.jcdata.tvm1.MainActivity;
import jp.jcdata.tvm1.R;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.map.CoreMapView;
import jp.minodex.core.net.URLStringFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Person Finder search → the person's notes on the safety map; 171 and J-anpi in the modal browser. */
@RunWith(RobolectricTestRunner.class)
public class SafetySearchTest {

    @Test
    public void searchShowsNotesOnTheMapAndBoardsOpenInTheBrowser() throws Exception {
        MainActivity activity = start();
        CoreMapView map = openSafetyMap(activity, "下田 花子", 3);
        // Marker positions are expected in this order, and the polyline joins the same three
        // points in the same order.
        List<LatLng> notes = Arrays.asList(new LatLng(34.6790, 138.9450), new LatLng(34.680141, 138.943985), new LatLng(34.6835, 138.9405));
        assertEquals(notes, positions(map));
        assertEquals(notes, RouteTest.polylines(map.getMap()).get(0).getPoints());
        // The title of the third, last marker marks it as the last place seen.
        assertEquals("最後に確認された場所", map.getMarkers().get(2).first.getTitle());
        // The expected date text comes from the app's own AppUtil.parseEntryDate, so it follows
        // that method's output format.
        assertNotNull(find(activity, AppUtil.parseEntryDate("2025-09-08T09:05:00Z")));

        click(activity, "検索結果");
        // Tapping the results button removes the safety map, so no fragment carries that tag and
        // the results row with its count shows again.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("safety_map"));
        assertNotNull(find(activity, "安否情報 3件"));
        back(activity);

        assertBoard(activity, "災害用伝言板（web171）", URLStringFactory.URLStringForWeb171());
        assertBoard(activity, "J-anpi 安否情報まとめて検索", URLStringFactory.URLStringForJAnpi());
    }

    @Test
    public void personWithoutKnownLocationsOpensAMapWithoutMarkers() {
        MainActivity activity = start();
        // One note yet no known location: the map opens, but with no markers.
        assertTrue(openSafetyMap(activity, "稲取 三郎", 1).getMarkers().isEmpty());
    }

    /**
     * Each board is opened from home's safety button in the fragment tagged modal, and the
     * browser's last loaded URL must equal the one URLStringFactory builds.
     */
    private static void assertBoard(MainActivity activity, String button, String url) {
        click(activity.findViewById(R.id.safety_search_button));
        click(activity, button);
        BrowserFragment browser = (BrowserFragment) activity.getSupportFragmentManager().findFragmentByTag("modal");
        // webView is read as a field of BrowserFragment, and the Robolectric shadow reports the
        // last URL it loaded.
        assertEquals(url, shadowOf(browser.webView).getLastLoadedUrl());
        back(activity);
    }

    /** From home's safety button: Person Finder, search the name, open the person with that many notes. */
    static CoreMapView openSafetyMap(MainActivity activity, String name, int notes) {
        click(activity.findViewById(R.id.safety_search_button));
        click(activity, "Google パーソンファインダー");
        ((EditText) activity.findViewById(R.id.safety_search_name)).setText(name);
        click(activity, "検索");
        // The row label carries the note count, e.g. 3 notes gives 安否情報 3件, so the wrong person's
        // row is not opened.
        String row = "安否情報 " + notes + "件";
        assertTrue(waitForText(activity, row));
        click(activity, row);
        // Two seconds of idle time let the safety map open before its view is read.
        idleFor(Duration.ofSeconds(2));
        // findFragmentByTag returns null when no fragment is tagged safety_map, and this call then
        // fails with a NullPointerException.
        return (CoreMapView) activity.getSupportFragmentManager().findFragmentByTag("safety_map").getView().findViewById(R.id.map);
    }

    static List<LatLng> positions(CoreMapView map) {
        List<LatLng> positions = new ArrayList<>();
        // Positions are returned in the map's marker order, which is the order both callers
        // compare against.
        map.getMarkers().forEach(pair -> positions.add(pair.first.getPosition()));
        return positions;
    }
}
