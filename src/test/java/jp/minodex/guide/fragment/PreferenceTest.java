/*
 * Launches the app, waits for the home map to load, then opens the preference screen from home,
 * picks the 1 km radius and sets, clears and sets again the home position before leaving. Each
 * effect is checked through visible labels, the home map's marker count and the stored home
 * latitude in the UserDefaults singleton.
 */
package jp.minodex.guide.fragment;

import static jp.jcdata.tvm1.AppTestSupport.*;
import static jp.minodex.guide.fragment.HomeMapTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import jp.jcdata.tvm1.MainActivity;
import jp.jcdata.tvm1.R;
import jp.minodex.core.application.UserDefaults;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The preferences pushed from home set the radius of the next search and set or clear the home. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceTest {

    @Test
    public void radiusAndHomeAreSetFromThePreferenceScreen() {
        MainActivity activity = start();
        HomeFragment home = home(activity);
        assertTrue(waitForLoaded(home));
        // Marker count under the radius in force before the change; the 1 km search must end with
        // fewer markers than this.
        int wide = home.getMapView().getMarkers().size();

        click(activity, "設定");
        Fragment preference = (Fragment) top(activity);
        assertTrue(preference instanceof PreferenceFragment);
        click(activity, "半径1km");
        click(activity, "現在地を自宅にする");
        assertNotNull(find(activity, "緯度 34.67960 経度 138.94530"));
        click(activity, "自宅を設定しない");
        assertNotNull(find(activity, "未設定"));
        // A cleared home is stored as latitude -1, compared exactly with a delta of 0.
        assertEquals(-1, UserDefaults.getInstance().getHomeLatitude(), 0);
        // Set again so that, on leaving, the stored home is the current location rather than the
        // cleared value.
        click(activity, "現在地を自宅にする");

        click(preference.getView().findViewById(R.id.left_button));
        // The wait holds until places are loaded and the summary names the 1 km radius with a
        // count equal to the markers now on the map, so label and map must agree.
        assertTrue(waitFor(() -> home.hasPlaces() && find(activity, "半径1km以内の避難場所 " + home.getMapView().getMarkers().size() + "件") != null));
        assertTrue(home.getMapView().getMarkers().size() < wide);
        assertEquals(34.6796, UserDefaults.getInstance().getHomeLatitude(), 1e-6);
    }
}
