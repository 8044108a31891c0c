/*
 * Parses a Directions response body with Gson and checks DirectionsResponse's terminal points and
 * the points it decodes from the overview polyline.
 */
package jp.minodex.core.json.google.response;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The route's ends and its decoded polyline. */
@RunWith(RobolectricTestRunner.class)
public class DirectionsResponseTest {

    @Test
    public void endsAndPolylineOfTheFirstRoute() {
        // The polyline is the example of Google's format description, with negative deltas.
        DirectionsResponse directions = new Gson().fromJson("{\"routes\":[{\"legs\":[{"
                + "\"start_location\":{\"lat\":38.5,\"lng\":-120.2},\"end_location\":{\"lat\":43.252,\"lng\":-126.453}}],"
                + "\"overview_polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC_mqNvxq`@\"}}],\"status\":\"OK\"}", DirectionsResponse.class);

        // getTerminalPoints puts the leg's end location first and its start location second, as
        // the asserted latitudes show.
        assertEquals(43.252, directions.getTerminalPoints().first.latitude, 0);
        assertEquals(38.5, directions.getTerminalPoints().second.latitude, 0);

        // The decoded coordinates get a 1e-9 tolerance because they are sums of decoded steps. The
        // terminal points above are read straight from JSON numbers and must match exactly.
        List<LatLng> points = directions.getPolylinePoints();
        // Three decoded points; the middle one, 40.7 and −120.95, checks that the steps between
        // the ends are decoded too.
        assertEquals(3, points.size());
        assertEquals(-120.2, points.get(0).longitude, 1e-9);
        assertEquals(40.7, points.get(1).latitude, 1e-9);
        assertEquals(-120.95, points.get(1).longitude, 1e-9);
        assertEquals(-126.453, points.get(2).longitude, 1e-9);
    }
}
