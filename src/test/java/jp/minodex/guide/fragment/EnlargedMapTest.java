/*
 * Drives the enlarged map end to end in one test on a single activity, so each step starts from
 * the screen the step before it left. The map is opened from the home tab's small map through
 * tapMap. The test then works through the tile sheet, the filter sheet, search again, the
 * information sheet, the alert button and a marker callout. It ends by leaving through the
 * navigation's left button. State is read from HomeFragment's map view, and kinds and titles
 * flatten its marker list into annotation image names and marker titles. titles is also imported
 * by HomeOfflineTest.
 */
package jp.minodex.guide.fragment;

import static jp.jcdata.tvm1.AppTestSupport.*;
import static jp.minodex.guide.fragment.HomeMapTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.jcdata.tvm1.MainActivity;
import jp.jcdata.tvm1.R;
import jp.minodex.core.json.commons.Commons;
import jp.minodex.core.map.MarkerExtra;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The enlarged map with its tile and filter sheets, search again, information sheet, alert button and callout. */
@RunWith(RobolectricTestRunner.class)
public class EnlargedMapTest {

    @Test
    public void enlargedMapSheetsSearchAgainAlertsAndCallout() {
        MainActivity activity = start();
        HomeFragment home = home(activity);
        assertTrue(waitForLoaded(home));
        tapMap(home);
        assertNotNull(find(activity, "避難場所マップ"));
        // The tab bar stays hidden while the enlarged map is up; the last lines of the test check
        // that it returns once the map closes.
        assertEquals(View.GONE, activity.findViewById(R.id.tab_bar).getVisibility());

        // Tiles: the chosen set becomes the overlay and is marked the next time.
        click(activity.findViewById(R.id.map_button_tile));
        // Before any choice is made, the dev tile item's button is drawn with its on background,
        // so dev is the marked set at the start.
        assertEquals(R.drawable.map_tile_dev_on, background(activity.findViewById(R.id.dev)));
        click(activity.findViewById(R.id.std).findViewById(R.id.button));
        // getTileMode reports the selected set by its key, so picking the std item must switch the
        // overlay to "std".
        assertEquals("std", home.getMapView().getTileMode());
        click(activity.findViewById(R.id.map_button_tile));
        // Reopening the sheet shows std marked with its on drawable, which proves the choice
        // outlives the sheet.
        assertEquals(R.drawable.map_tile_gsi_std_on, background(activity.findViewById(R.id.std)));
        click(activity.findViewById(R.id.close_button));

        // Filters: evacuation sites off; the extra (yellow) places on, fetched and merged.
        click(activity.findViewById(R.id.map_button_filter));
        // The first button of the first row is the evacuation site filter; its image switches to
        // the off drawable when tapped.
        View sites = activity.findViewById(R.id.first_row).findViewById(R.id.first_button);
        click(sites);
        assertEquals(R.drawable.filter_evacuation_site_off, shadowOf(((android.widget.ImageView) sites.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        // No wait is needed here: hiding a kind removes its markers at once, while adding a kind
        // needs a fetch.
        assertFalse(kinds(home).contains("EvacuationSite"));
        click(activity.findViewById(R.id.forth_row).findViewById(R.id.second_button));
        // Yellow places appear only after the fetch completes and merges, so the check polls with
        // waitFor.
        assertTrue(waitFor(() -> kinds(home).contains("YellowShelter")));
        click(activity.findViewById(R.id.close_button));

        // Search again around the map centre, moved to Shirahama (4 km away): its ground shows up.
        assertFalse(titles(home).contains("白浜グラウンド"));
        LatLng shirahama = new LatLng(34.703023, 138.981452);
        home.getMapView().getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(shirahama, 14));
        idle();
        home.getMapView().getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(shirahama, 14));
        click(activity, "再検索");
        click(activity, "地図の中心から再検索");
        // hasPlaces may already be true from the first search, so the new title is what proves the
        // results came from the search around the moved centre.
        assertTrue(waitFor(() -> home.hasPlaces() && titles(home).contains("白浜グラウンド")));

        // The information sheet of the map centre.
        click(activity.findViewById(R.id.map_button_information));
        assertNotNull(find(activity, "地図の中心の情報"));
        assertTrue(waitForText(activity, "静岡県下田市"));
        assertTrue(waitForText(activity, "避難勧告"));
        // The distance line is matched by pattern, because only its form is known: "約", a decimal
        // number, then "m".
        assertTrue(waitFor(() -> texts(activity).stream().anyMatch(t -> t.matches("約[0-9.]+m"))));
        click(activity.findViewById(R.id.close_button));

        // The L-alert button shows the highest current alert's level and opens it.
        assertEquals(R.drawable.map_button_l_alert_400, shadowOf(((android.widget.ImageButton) activity.findViewById(R.id.map_button_l_alert)).getDrawable()).getCreatedFromResId());
        click(activity.findViewById(R.id.map_button_l_alert));
        // After the tap, the fragment in tab0's container is the alert detail, and its "commons"
        // argument carries the alert that was opened.
        Fragment detail = (Fragment) top(activity);
        assertEquals("避難勧告（稲生沢川流域）", ((Commons) detail.getArguments().getParcelable("commons")).getPn_title());
        back(activity);
        // back pops only the detail, returning to the enlarged map rather than the home screen.
        assertNotNull(find(activity, "避難場所マップ"));

        // A marker's callout: the right part opens the place, the left part the route sheet.
        idleFor(Duration.ofSeconds(1));
        // The first marker's Marker is taken, and its title is captured before the click so the
        // place screen can be checked against it.
        Marker marker = home(activity).getMapView().getMarkers().get(0).first;
        String title = marker.getTitle();
        home(activity).getMapView().getMap().performMarkerClick(marker);
        idleFor(Duration.ofSeconds(1));
        // The callout's left part opens the route sheet; cancel closes it so that the right part
        // can be tapped next.
        click(activity.findViewById(R.id.button_left));
        assertNotNull(activity.findViewById(R.id.route_button));
        click(activity.findViewById(R.id.cancel_button));
        click(activity.findViewById(R.id.button_right));
        assertTrue(top(activity) instanceof PlaceFragment);
        assertNotNull(find(activity, title));
        back(activity);

        // The navigation's left button on the enlarged map closes it, which brings back the home
        // title and the tab bar.
        click(home(activity).getView().findViewById(R.id.left_button));
        assertNotNull(find(activity, "防災ガイド"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_bar).getVisibility());
        assertNull(find(activity, "避難場所マップ"));
    }

    /**
     * Returns the resource id that the background of the item's inner button was created from,
     * read through its Robolectric shadow.
     */
    private static int background(View item) {
        return shadowOf(item.findViewById(R.id.button).getBackground()).getCreatedFromResId();
    }

    /**
     * Gives one entry per marker in list order, duplicates kept, so contains checks whether any
     * marker of that kind is present.
     */
    static List<String> kinds(HomeFragment home) {
        List<String> kinds = new ArrayList<>();
        for (Pair<Marker, MarkerExtra> marker : home.getMapView().getMarkers()) {
            kinds.add(marker.second.getPlace().getAnnotationImage());
        }
        return kinds;
    }

    /**
     * Marker titles in marker list order; HomeOfflineTest compares these lists before and after
     * going offline.
     */
    static List<String> titles(HomeFragment home) {
        List<String> titles = new ArrayList<>();
        for (Pair<Marker, MarkerExtra> marker : home.getMapView().getMarkers()) {
            titles.add(marker.first.getTitle());
        }
        return titles;
    }
}
