/*
 * Loads the home screen online and records each marker's title and its additional rows. It then
 * waits until the Place table holds at least as many rows as there are saved titles. Next it cuts
 * the network and builds a second MainActivity, whose home screen must load from the database.
 * That screen must show every saved shelter with the same rows, a radius count label, and the
 * no-data feed text.
 */
package jp.minodex.guide.fragment;

import static jp.jcdata.tvm1.AppTestSupport.*;
import static jp.minodex.guide.fragment.EnlargedMapTest.titles;
import static jp.minodex.guide.fragment.HomeMapTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.activeandroid.query.Select;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.jcdata.tvm1.MainActivity;
import jp.minodex.core.json.minodex.Additional;
import jp.minodex.core.map.MarkerExtra;
import jp.minodex.guide.db.Place;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Offline, a fresh home screen shows the shelters an earlier search saved, and the no-data feed. */
@RunWith(RobolectricTestRunner.class)
public class HomeOfflineTest {

    @Test
    public void offlineHomeShowsSavedSheltersAndNoDataFeed() {
        HomeFragment online = home(start());
        assertTrue(waitForLoaded(online));
        List<String> saved = titles(online);
        Map<String, List<String>> additionals = additionals(online);
        // Saving runs apart from the display, so the network is cut only after the table has at
        // least one row per recorded title.
        assertTrue(waitFor(() -> new Select().from(Place.class).execute().size() >= saved.size()));

        setNetwork(false);
        // A fresh activity is built and set up directly, so its home screen loads with the network
        // already off.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        HomeFragment home = home(activity);
        assertTrue(titles(home).containsAll(saved));
        // Each shelter keeps its own additional rows, also those it shares with another.
        Map<String, List<String>> offline = additionals(home);
        // retainAll drops shelters shown only offline, so the comparison covers just the saved
        // ones.
        offline.keySet().retainAll(saved);
        assertEquals(additionals, offline);
        assertTrue(texts(activity).stream().anyMatch(t -> t.matches("半径2km以内の避難場所 [0-9]+件")));
        assertNotNull(find(activity, "現在、発表されている情報はありません"));
    }

    /**
     * Keyed by marker title, so a later marker with the same title replaces the rows of an earlier
     * one; each row is its title and description joined by a space.
     */
    private static Map<String, List<String>> additionals(HomeFragment home) {
        Map<String, List<String>> additionals = new HashMap<>();
        for (Pair<Marker, MarkerExtra> marker : home.getMapView().getMarkers()) {
            List<String> rows = new ArrayList<>();
            for (Additional additional : marker.second.getPlace().getAdditional()) {
                rows.add(additional.getTitle() + " " + additional.getDescription());
            }
            additionals.put(marker.first.getTitle(), rows);
        }
        return additionals;
    }
}
