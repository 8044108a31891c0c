/*
 * Looks up the prefecture and city of a location by fetching the geocoding JSON on a new thread
 * for each request and picking the two names from the first result. The outcome is posted to the
 * main looper through a shared handler. Success and every failure, including one found before any
 * request, reach the callback through that handler, so the callback always runs on the main
 * thread.
 */
package jp.minodex.core.net;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import jp.minodex.core.sensor.CoreLocationManager;

/**
 * Finds the prefecture and city of a location with the geocoding service (Google's JSON: the
 * address components typed administrative_area_level_1 and locality). The request runs on a
 * worker thread; the callback runs on the main looper. A failure's message is the service's
 * status (e.g. "ZERO_RESULTS") or the error's.
 */
public class ReverseGeocoder {

    public interface ReverseGeocoderCallback {
        void reverseGeocodingSuccess(String prefecture, String city);

        void reverseGeocodingFailure(Exception e);
    }

    /**
     * A single shared instance, created when the class loads.
     */
    private static ReverseGeocoder instance = new ReverseGeocoder();

    private Handler handler = new Handler(Looper.getMainLooper());

    public static ReverseGeocoder getInstance() {
        return instance;
    }

    /** Geocodes the current location of CoreLocationManager. */
    public void doReverseGeocode(ReverseGeocoderCallback callback) {
        doReverseGeocode(CoreLocationManager.getInstance().getLocation(), false, callback);
    }

    /** Geocodes the location; the flag (false at every caller) changes nothing. */
    public void doReverseGeocode(Location location, boolean flag, final ReverseGeocoderCallback callback) {
        final String URLString = URLStringFactory.URLStringForReverseGeocoding(location);
        if (URLString == null) {
            // Even this early failure is posted rather than called directly. A null location
            // reports NO_LOCATION, and any other location whose URL cannot be built reports
            // URL_GENERATION_ERROR.
            failure(callback, new Exception(location == null ? "NO_LOCATION" : "URL_GENERATION_ERROR"));
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject response = new JSONObject(HttpClient.getString(URLString));
                    String status = response.optString("status");
                    JSONArray results = response.optJSONArray("results");
                    if (!"OK".equals(status) || results == null || results.length() == 0) {
                        // optString returns an empty string for a missing status, which is
                        // reported as UNKNOWN. For example, status OK with an empty results array
                        // throws an exception whose message is OK.
                        throw new Exception(status.length() > 0 ? status : "UNKNOWN");
                    }

                    String prefecture = null;
                    String city = null;
                    JSONArray components = results.getJSONObject(0).getJSONArray("address_components");
                    for (int i = 0; i < components.length(); i++) {
                        JSONObject component = components.getJSONObject(i);
                        // The types array is matched as JSON text with quotes, so a type such as
                        // sublocality does not count as locality.
                        String types = component.getJSONArray("types").toString();
                        // A component typed as both counts only as the prefecture, and a later
                        // match of the same kind overwrites an earlier one.
                        if (types.contains("\"administrative_area_level_1\"")) {
                            prefecture = component.getString("long_name");
                        } else if (types.contains("\"locality\"")) {
                            city = component.getString("long_name");
                        }
                    }
                    // A result missing either name is reported as ZERO_RESULTS, the same message
                    // the service gives when it finds nothing.
                    if (prefecture == null || city == null) {
                        throw new Exception("ZERO_RESULTS");
                    }

                    // Final copies let the posted Runnable capture the names.
                    final String finalPrefecture = prefecture;
                    final String finalCity = city;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.reverseGeocodingSuccess(finalPrefecture, finalCity);
                        }
                    });
                } catch (Exception e) {
                    failure(callback, e);
                }
            }
        }).start();
    }

    private void failure(final ReverseGeocoderCallback callback, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.reverseGeocodingFailure(e);
            }
        });
    }
}
