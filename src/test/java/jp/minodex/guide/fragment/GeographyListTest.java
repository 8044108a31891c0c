/*
 * Exercises the shelter area tab (index 2) in one test. It checks that a pause and resume leaves a
 * single list, that going offline swaps the list for the offline view and reconnecting restores
 * it, and that search narrows and resets the areas. It then drills from an area to a sub-area and
 * finally to that sub-area's place map. search types into the field, sends Enter, and idles so the
 * list has refreshed before the next check.
 */
package jp.minodex.guide.fragment;

import static jp.jcdata.tvm1.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;

import jp.jcdata.tvm1.MainActivity;
import jp.jcdata.tvm1.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shelter area tab lists the areas, narrows them by search and opens sub-areas and shelters. */
@RunWith(RobolectricTestRunner.class)
public class GeographyListTest {

    @Test
    public void areasNarrowOpenSubAreasAndTheirShelters() {
        MainActivity activity = start();
        selectTab(activity, 2);
        assertTrue(waitForText(activity, "東地区"));
        // viewsAfterResume pauses and resumes the activity; a count of exactly one child means the
        // resume did not add a second list.
        assertEquals(1, PlaceMapTest.viewsAfterResume(activity, R.id.list_layout));

        // Offline the list gives way to the offline view, and returns on reconnect.
        setNetwork(false);
        assertNull(find(activity, "東地区"));
        assertNotNull(find(activity, "避難所一覧"));
        setNetwork(true);
        assertTrue(waitForText(activity, "東地区"));

        // Searching "北" must hide both other areas; the empty search that follows brings them
        // back.
        search(activity, "北");
        assertNull(find(activity, "南地区"));
        assertNull(find(activity, "東地区"));
        search(activity, "");
        assertNotNull(find(activity, "南地区"));

        CommonsTest.tap(activity, "北地区", 0);
        assertTrue(waitForText(activity, "北地区 二丁目"));
        // The parent's title is the back label.
        assertNotNull(find(activity, "避難所一覧"));

        CommonsTest.tap(activity, "北地区 二丁目", 0);
        PlaceMapFragment map = (PlaceMapFragment) activity.getSupportFragmentManager().findFragmentByTag("tab2")
                .getChildFragmentManager().findFragmentById(R.id.container_framelayout);
        // The place map is found through tab2's child container, and its navigation title is the
        // sub-area tapped.
        assertEquals("北地区 二丁目", map.getNavigationTitleText());
        assertNotNull(find(activity, "北地区"));
        // Places load after the map screen is shown, so the check polls rather than asserting at
        // once.
        assertTrue(waitFor(map::hasPlaces));
    }

    private static void search(MainActivity activity, String text) {
        EditText field = (EditText) activity.findViewById(R.id.search_edit_text);
        field.setText(text);
        // Only the Enter key down is dispatched; idle then runs the posted work, so the list
        // reflects the filter before the caller checks it.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
    }
}
