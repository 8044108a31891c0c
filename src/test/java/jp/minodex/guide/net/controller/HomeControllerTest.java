package jp.minodex.guide.net.controller;

import static jp.jcdata.tvm1.AppTestSupport.*;
import static jp.minodex.guide.fragment.HomeMapTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import jp.jcdata.tvm1.MainActivity;
import jp.jcdata.tvm1.R;
import jp.minodex.guide.fragment.HomeFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home controller's fallbacks: Google's elevation where GSI has none, and failures that still end loading. */
@RunWith(RobolectricTestRunner.class)
public class HomeControllerTest {

    @Test
    public void googleGivesTheElevationWhereGsiHasNoData() {
        MainActivity activity = start();
        HomeFragment home = home(activity);
        assertTrue(waitForLoaded(home));
        TextView elevation = activity.findViewById(R.id.elevation_view);
        String atShimoda = elevation.getText().toString();

        // On the shore GSI answers "-----"; Google interpolates its grid.
        setLocation(34.674, 138.962);
        tapMap(home);
        click(activity, "再検索");
        click(activity, "現在地から再検索");
        assertTrue(waitFor(() -> home.hasElevation() && !elevation.getText().toString().equals(atShimoda)));
        assertTrue(elevation.getText().toString().matches("現在地の標高 約[0-9.]+m"));
        assertNotEquals("現在地の標高 約0.0m", elevation.getText().toString());
    }

    @Test
    public void failedElevationLabelsAndEmptyFeedStillEndLoading() {
        start();
        // Out at sea: no elevation, no municipality (so no labels) and an empty feed; the
        // nearest shelters lie beyond the radius.
        setLocation(34.60, 139.20);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = home(activity);
        assertTrue(waitForLoaded(home));
        assertTrue(home.getMapView().getMarkers().size() > 0);
        // Both searches of the start (layout and resume) retry with the wider radius, so the spinner ends after the later one.
        assertTrue(waitFor(() -> activity.findViewById(R.id.map_layout).findViewById(R.id.activity_indicator_view).getVisibility() == View.GONE));
        assertEquals(View.GONE, activity.findViewById(R.id.elevation_view).getVisibility());
        assertNotNull(find(activity, "現在、発表されている情報はありません"));
    }
}
