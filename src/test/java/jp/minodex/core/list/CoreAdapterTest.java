/*
 * Checks how CoreAdapter maps flat list positions onto its dataSource of pairs, each a section
 * title with its item list. An anonymous subclass stubs the two view methods, since only the
 * indexing is tested. Positions count items only: sections of 1, 2 and 3 items give positions 0 to
 * 5.
 */
package jp.minodex.core.list;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Section indexing of the pinned-header lists. */
@RunWith(RobolectricTestRunner.class)
public class CoreAdapterTest {

    @Test
    public void positionsRunThroughTheSectionsInOrder() {
        CoreAdapter adapter = new CoreAdapter(null) {
            @Override
            public void configurePinnedHeader(View header, int position, int alpha) {
            }

            @Override
            public View getAmazingView(int position, View convertView, ViewGroup parent) {
                return null;
            }
        };
        // The first section's title is the literal string "null", not a null reference.
        adapter.dataSource.add(new Pair<>("null", Arrays.asList("about")));
        adapter.dataSource.add(new Pair<>("A", Arrays.asList("a1", "a2")));
        adapter.dataSource.add(new Pair<>("B", Arrays.asList("b1", "b2", "b3")));

        assertEquals(6, adapter.getCount());
        assertEquals("a2", adapter.getItem(2));
        // Position 3 is the first item of section B, because 1 + 2 items precede it.
        assertEquals("b1", adapter.getItem(3));
        // CommonsAdapter casts the sections to String[].
        assertArrayEquals(new String[] {"null", "A", "B"}, (String[]) adapter.getSections());
        assertEquals(0, adapter.getSectionForPosition(0));
        assertEquals(1, adapter.getSectionForPosition(1));
        assertEquals(1, adapter.getSectionForPosition(2));
        assertEquals(2, adapter.getSectionForPosition(3));
        // Position 5 is b3, still in section 2. getPositionForSection(2) gives back 3, the first
        // position of B.
        assertEquals(2, adapter.getSectionForPosition(5));
        assertEquals(3, adapter.getPositionForSection(2));
    }
}
