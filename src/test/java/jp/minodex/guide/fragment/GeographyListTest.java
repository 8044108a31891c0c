package jp.minodex.guide.fragment;

import static jp.jcdata.tvm1.AppTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.WrapperListAdapter;

import jp.jcdata.tvm1.MainActivity;
import jp.jcdata.tvm1.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** G13: the shelter area tab lists the areas, narrows them by search and opens sub-areas and shelters. */
@RunWith(RobolectricTestRunner.class)
public class GeographyListTest {

    @Test
    public void areasNarrowOpenSubAreasAndTheirShelters() {
        MainActivity activity = start();
        selectTab(activity, 2);
        assertTrue(waitForText(activity, "東地区"));

        // Offline the list gives way to the offline view, and returns on reconnect.
        setNetwork(false);
        assertNull(find(activity, "東地区"));
        assertNotNull(find(activity, "避難所一覧"));
        setNetwork(true);
        assertTrue(waitForText(activity, "東地区"));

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
        assertEquals("北地区 二丁目", map.getNavigationTitleText());
        assertNotNull(find(activity, "北地区"));
        assertTrue(waitFor(map::hasPlaces));
    }

    @Test
    public void searchKeepsOnlyTheSectionsThatStillHaveRows() {
        MainActivity activity = start();
        selectTab(activity, 2);
        assertTrue(waitForText(activity, "東地区"));
        ListView list = (ListView) ((ViewGroup) activity.findViewById(R.id.list_layout)).getChildAt(0);
        WrapperListAdapter adapter = (WrapperListAdapter) list.getAdapter();

        // The pinned header shows these titles, so a section without rows must go.
        search(activity, "地区");
        assertArrayEquals(new String[] {"市街地", "郊外"}, ((SectionIndexer) adapter.getWrappedAdapter()).getSections());
        search(activity, "東");
        assertArrayEquals(new String[] {"郊外"}, ((SectionIndexer) adapter.getWrappedAdapter()).getSections());
        assertEquals(1, adapter.getWrappedAdapter().getCount());
    }

    private static void search(MainActivity activity, String text) {
        EditText field = (EditText) activity.findViewById(R.id.search_edit_text);
        field.setText(text);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
    }
}
