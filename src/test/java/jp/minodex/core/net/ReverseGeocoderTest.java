/*
 * Calls ReverseGeocoder for two points after StubServer has started, and checks the callback's
 * answers. The answers are collected while AppTestSupport.waitFor runs the main looper and polls.
 * A success is recorded as prefecture followed by city. A failure is recorded as "failure " plus
 * the exception message.
 */
package jp.minodex.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jp.jcdata.tvm1.AppTestSupport;
import jp.minodex.stub.StubServer;

/** Reverse geocoding, which the home, map and alert screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ReverseGeocoderTest {

    @Before
    public void startServer() throws Exception {
        // Runs before each test; the test calls StubServer.start in the same way
        // AppTestSupport.start does.
        StubServer.start();
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void reverseGeocodingAnswersOnTheMainLooperAndFailsFarAway() {
        // Answers are appended in arrival order. The second request starts only after the first
        // answer has arrived, so the order of the two entries is fixed.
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
        // A point about 0.2° east and 0.02° north of Shimoda, for which the test expects a
        // failure.
        ReverseGeocoder.getInstance().doReverseGeocode(at(34.70, 139.15), false, callback);
        assertTrue(AppTestSupport.waitFor(() -> answers.size() == 2));
        assertEquals("静岡県下田市", answers.get(0));
        // The failure reaches the callback as an exception whose message is the status
        // ZERO_RESULTS.
        assertEquals("failure ZERO_RESULTS", answers.get(1));
    }
}
