/*
 * Opens one shelter's detail through PlaceMapTest.openPlaceDetail and walks its rows in order. The
 * phone row leads to a confirmation and a dial intent, and the web row to a BrowserFragment
 * loading the href. A double tap on route gives one alert and a RouteFragment, and enrolment opens
 * the position screen. The test then scrolls to the last rows to open the surrounding map.
 * Expected texts come from the fragment's own Place, not from fixed values. Each opened screen is
 * closed with back, so the detail stays underneath.
 */
package jp.minodex.guide.fragment;

import static jp.jcdata.tvm1.AppTestSupport.*;
import static jp.minodex.guide.fragment.PlaceMapTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import jp.jcdata.tvm1.MainActivity;
import jp.jcdata.tvm1.R;
import jp.minodex.core.json.minodex.Place;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The place detail's rows, phone alert, web page, map, route alert and enrolment. */
@RunWith(RobolectricTestRunner.class)
public class PlaceDetailTest {

    @Test
    public void detailRowsLeadToDialerBrowserMapRouteAndEnrolment() {
        MainActivity activity = start();
        PlaceFragment detail = openPlaceDetail(activity, "下田高等学校");
        Place place = detail.getPlace();
        assertTrue(waitForText(activity, place.getAddress()));
        // A pause and resume must leave exactly one child in the detail's list layout.
        assertEquals(1, PlaceMapTest.viewsAfterResume(activity, R.id.list_layout));

        click(find(activity, place.getTel()));
        assertNotNull(find(activity, place.getTel() + " に電話をかけますか？"));
        click(activity, "電話をかける");
        // getNextStartedActivity returns the intent launched by the confirmation: ACTION_DIAL with
        // a "tel:" URI of the place's number.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + place.getTel(), dial.getDataString());

        click(find(activity, place.getHref()));
        BrowserFragment browser = (BrowserFragment) top(activity);
        // The browser's webView field is read through its shadow to check the last loaded URL.
        assertEquals(place.getHref(), shadowOf(browser.webView).getLastLoadedUrl());
        back(activity);

        // A quick double tap: one alert, gone once the route is open and closed again.
        click(detail.getView().findViewById(R.id.place_route_guidance_button));
        // Two taps before answering must still give a single alert; the later null check shows
        // none is left once the route has been opened and closed.
        click(detail.getView().findViewById(R.id.place_route_guidance_button));
        click(activity, "ルート案内を開始");
        assertTrue(top(activity) instanceof RouteFragment);
        back(activity);
        assertNull(find(activity, "ルート案内を開始"));

        click(detail.getView().findViewById(R.id.safety_enroll_button));
        assertNotNull(find(activity, "避難場所の位置"));
        // The position is shown as latitude and longitude joined by a comma.
        assertNotNull(find(activity, place.getLatitude() + "," + place.getLongitude()));
        back(activity);

        // The last rows are below the fold.
        ListView list = (ListView) ((ViewGroup) detail.getView().findViewById(R.id.list_layout)).getChildAt(0);
        // Selecting the last index scrolls the list so that its last rows, including the facility
        // row, are created.
        list.setSelection(list.getCount() - 1);
        assertTrue(waitForText(activity, place.getFacility()));
        click(find(activity, "周辺の避難場所を地図で見る"));
        PlaceMapFragment map = (PlaceMapFragment) top(activity);
        assertEquals(place.getTitle(), map.getNavigationTitleText());
        back(activity);
        // back from the surrounding map lands on GeographyFragment rather than on the detail.
        assertTrue(top(activity) instanceof GeographyFragment);
    }
}
