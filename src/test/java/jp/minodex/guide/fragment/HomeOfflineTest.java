package jp.minodex.guide.fragment;

import static jp.jcdata.tvm1.AppTestSupport.*;
import static jp.minodex.guide.fragment.EnlargedMapTest.titles;
import static jp.minodex.guide.fragment.HomeMapTest.*;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.activeandroid.query.Select;

import java.util.List;

import jp.jcdata.tvm1.MainActivity;
import jp.minodex.guide.db.Place;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** G5: offline, a fresh home screen shows the shelters an earlier search saved, and the no-data feed. */
@RunWith(RobolectricTestRunner.class)
public class HomeOfflineTest {

    @Test
    public void offlineHomeShowsSavedSheltersAndNoDataFeed() {
        HomeFragment online = home(start());
        assertTrue(waitForLoaded(online));
        List<String> saved = titles(online);
        assertTrue(waitFor(() -> new Select().from(Place.class).execute().size() >= saved.size()));

        setNetwork(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        HomeFragment home = home(activity);
        assertTrue(titles(home).containsAll(saved));
        assertTrue(texts(activity).stream().anyMatch(t -> t.matches("半径2km以内の避難場所 [0-9]+件")));
        assertNotNull(find(activity, "現在、発表されている情報はありません"));
    }
}
