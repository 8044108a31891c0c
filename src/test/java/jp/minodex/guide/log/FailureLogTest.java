/*
 * Moves the area map's camera over open sea at zoom 14, taps the information button and polls the
 * entries collected by LogHandler. It passes once an entry has the response ZERO_RESULTS and a
 * non-empty pretty_function value.
 */
package jp.minodex.guide.log;

import static jp.jcdata.tvm1.AppTestSupport.*;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.util.Map;

import jp.jcdata.tvm1.MainActivity;
import jp.jcdata.tvm1.R;
import jp.minodex.guide.fragment.PlaceMapFragment;
import jp.minodex.guide.fragment.PlaceMapTest;
import jp.minodex.stub.LogHandler;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A failed information-sheet lookup reaches the log service. */
@RunWith(RobolectricTestRunner.class)
public class FailureLogTest {

    @Test
    public void failedLookupIsLogged() {
        MainActivity activity = start();
        PlaceMapFragment map = PlaceMapTest.openAreaMap(activity);

        // The map centre far out at sea: no municipality there, so reverse geocoding fails.
        map.getMapView().getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(33.0, 140.0), 14));
        // Lets the camera move settle, so the button's lookup uses the new centre.
        idle();
        click(map.getView().findViewById(R.id.map_button_information));

        assertTrue(waitFor(() -> {
            for (Map<String, String> entry : LogHandler.received()) {
                // Both checks are needed: the response names the failed lookup, and a non-empty
                // pretty_function shows that the entry records where it was logged.
                if ("ZERO_RESULTS".equals(entry.get("response")) && !entry.get("pretty_function").isEmpty()) {
                    return true;
                }
            }
            // No matching entry yet, so the wait goes on.
            return false;
        }));
    }
}
