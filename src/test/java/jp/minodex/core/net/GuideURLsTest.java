package jp.minodex.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jp.jcdata.tvm1.AppTestSupport;
import jp.minodex.core.json.minodex.Place;
import jp.minodex.core.json.minodex.PlaceResponse;
import jp.minodex.stub.StubServer;

/** The place search URL (exclude flag, nearBy retry radius) and reverse geocoding that the home, map and alert screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class GuideURLsTest {

    @Before
    public void startServer() throws Exception {
        StubServer.start();
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private static PlaceResponse places(Location location, int radius, boolean isExclude) throws Exception {
        return new Gson().fromJson(HttpClient.getString(URLStringFactory.URLStringForPlaces(location, radius, "6", isExclude)), PlaceResponse.class);
    }

    @Test
    public void excludeFlagChoosesMainOrYellowPlacesAndNearByReachesTheNearest() throws Exception {
        Location shimoda = at(AppTestSupport.LATITUDE, AppTestSupport.LONGITUDE);
        List<Place> main = places(shimoda, 2, true).getPlaces();
        List<Place> yellow = places(shimoda, 2, false).getPlaces();
        assertFalse(main.isEmpty());
        assertFalse(yellow.isEmpty());
        for (Place place : main) {
            assertFalse(place.getAnnotationImage().equals("YellowShelter"));
        }
        for (Place place : yellow) {
            assertEquals("YellowShelter", place.getAnnotationImage());
        }

        // Kawazu has no shelter within 2 km; the retry with nearBy (km, like the radius) finds some.
        PlaceResponse none = places(at(34.756, 138.987), 2, true);
        assertTrue(none.getPlaces().isEmpty());
        int nearBy = Integer.valueOf(none.getNearBy());
        assertTrue(nearBy > 2);
        assertFalse(places(at(34.756, 138.987), nearBy, true).getPlaces().isEmpty());

        assertNull(URLStringFactory.URLStringForPlaces(null, 2, "6", true));
    }

    @Test
    public void reverseGeocodingAnswersOnTheMainLooperAndFailsFarAway() {
        final List<String> answers = new ArrayList<String>();
        ReverseGeocoder.ReverseGeocoderCallback callback = new ReverseGeocoder.ReverseGeocoderCallback() {
            @Override
            public void reverseGeocodingSuccess(String prefecture, String city) {
                answers.add(prefecture + city);
            }

            @Override
            public void reverseGeocodingFailure(Exception e) {
                answers.add("failure " + e.getMessage());
            }
        };
        ReverseGeocoder.getInstance().doReverseGeocode(at(AppTestSupport.LATITUDE, AppTestSupport.LONGITUDE), false, callback);
        assertTrue(AppTestSupport.waitFor(() -> answers.size() == 1));
        ReverseGeocoder.getInstance().doReverseGeocode(at(34.70, 139.15), false, callback);
        assertTrue(AppTestSupport.waitFor(() -> answers.size() == 2));
        assertEquals("静岡県下田市", answers.get(0));
        assertEquals("failure ZERO_RESULTS", answers.get(1));
    }
}
