/*
 * Enrolls the same name twice: once from home's enroll button, which uses the current location,
 * and once from a place detail, which uses the place's position. A Person Finder search for that
 * name must then open a map with exactly two markers. Those markers must sit at the test location
 * and at the place's coordinates, in that order. The test reuses the search helpers of
 * SafetySearchTest and the place-detail helper of PlaceMapTest.
 */
package jp.minodex.guide.fragment;

import static jp.jcdata.tvm1.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;

import jp.jcdata.tvm1.MainActivity;
import jp.jcdata.tvm1.R;
import jp.minodex.core.json.minodex.Place;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Enrolling from home (current location) and from a place detail (its location); a search finds both. */
@RunWith(RobolectricTestRunner.class)
public class SafetyEnrollTest {

    /**
     * One name serves both enrolments and the search, so the search is expected to find these two
     * notes.
     */
    private static final String NAME = "登録 試験";

    @Test
    public void enrolmentsFromHomeAndPlaceAreFoundAtTheirPositions() {
        MainActivity activity = start();
        click(activity.findViewById(R.id.safety_enroll_button));
        assertNotNull(find(activity, "現在地"));
        // A note without a name is refused.
        enroll(activity, "", "登録できませんでした");
        enroll(activity, NAME, "登録しました");
        back(activity);

        PlaceFragment detail = PlaceMapTest.openPlaceDetail(activity, "下田高等学校");
        Place place = detail.getPlace();
        click(detail.getView().findViewById(R.id.safety_enroll_button));
        assertNotNull(find(activity, "避難場所の位置"));
        enroll(activity, NAME, "登録しました");
        back(activity);

        // Back on the first tab, where openSafetyMap begins its search from home's safety button.
        selectTab(activity, 0);
        assertEquals(Arrays.asList(new LatLng(LATITUDE, LONGITUDE),
                new LatLng(Double.valueOf(place.getLatitude()), Double.valueOf(place.getLongitude()))),
                SafetySearchTest.positions(SafetySearchTest.openSafetyMap(activity, NAME, 2)));
    }

    /**
     * Fills the name, taps the enroll button and waits for the given outcome text; an empty name
     * is expected to give the refusal text.
     */
    private static void enroll(MainActivity activity, String name, String outcome) {
        ((EditText) activity.findViewById(R.id.safety_enroll_name)).setText(name);
        ((android.widget.TextView) activity.findViewById(R.id.safety_enroll_result)).setText("");
        // The result text was cleared just before, so the wait after this tap cannot match a
        // message left by the previous enroll.
        click(activity, "登録する");
        assertTrue(waitForText(activity, outcome));
    }
}
