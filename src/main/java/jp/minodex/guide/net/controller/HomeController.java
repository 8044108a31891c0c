package jp.minodex.guide.net.controller;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.json.google.response.ElevationResponse;
import jp.minodex.core.json.gsi.GSIElevationResponse;
import jp.minodex.core.net.HttpClient;
import jp.minodex.core.net.ReverseGeocoder;
import jp.minodex.core.net.URLStringFactory;
import jp.minodex.core.sensor.CoreLocationManager;
import jp.minodex.guide.fragment.HomeFragment;
import jp.minodex.guide.net.fetcher.PlaceFetcher;

/**
 * Fetches what HomeFragment shows: the places (through PlaceFetcher) and, when the own service has
 * a hostname, the elevation, the alert labels of the map buttons and the feed. The requests run on
 * worker threads and their results reach the fragment on the main looper. A failed elevation or
 * label marks that part as done, so the map indicator can stop.
 */
public class HomeController {

    private static final int ELEVATION_TIMEOUT_MILLISEC = 5000;

    private HomeFragment fragment;
    private PlaceFetcher placeFetcher;
    private Handler handler = new Handler(Looper.getMainLooper());

    public HomeController(HomeFragment fragment) {
        this.fragment = fragment;
        this.placeFetcher = new PlaceFetcher(fragment);
    }

    public PlaceFetcher getPlaceFetcher() {
        return placeFetcher;
    }

    /**
     * Everything around the current location.
     */
    public void fetch() {
        fetch(CoreLocationManager.getInstance().getLocation());
    }

    /**
     * The places around the location; with a hostname also its elevation, labels and feed.
     */
    public void fetch(Location location) {
        placeFetcher.fetch(location);

        if (AppConfig.getInstance().getHostname() == null) {
            return;
        }
        fetchElevation(location);
        fetchLabel(location);
        fetchFeed(location);
    }

    /**
     * GSI first; Google only when GSI fails or has no number for the place ("-----").
     */
    private void fetchElevation(final Location location) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (final boolean isGoogle : new boolean[] { false, true }) {
                    try {
                        final String response = HttpClient.getString(URLStringFactory.URLStringForElevation(location, isGoogle), ELEVATION_TIMEOUT_MILLISEC);
                        boolean hasElevation = isGoogle
                                ? new Gson().fromJson(response, ElevationResponse.class).getResults().size() > 0
                                : new Gson().fromJson(response, GSIElevationResponse.class).getElevation() != null;
                        if (hasElevation) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    fragment.setElevation(response, isGoogle);
                                }
                            });
                            return;
                        }
                    } catch (Exception e) {
                        Log.e(AppUtil.getTag(), "Elevation failed (isGoogle: " + isGoogle + ").", e);
                    }
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        fragment.setHasElevation(true);
                    }
                });
            }
        }).start();
    }

    /**
     * The labels of the prefecture and city that the location lies in.
     */
    private void fetchLabel(Location location) {
        final Runnable failure = new Runnable() {
            @Override
            public void run() {
                fragment.setHasLabel(true);
            }
        };

        ReverseGeocoder.getInstance().doReverseGeocode(location, false, new ReverseGeocoder.ReverseGeocoderCallback() {
            @Override
            public void reverseGeocodingSuccess(final String prefecture, final String city) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final String response = HttpClient.getString(URLStringFactory.URLStringForCommonsMap(prefecture, city));
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    fragment.setLabel(response);
                                }
                            });
                        } catch (Exception e) {
                            Log.e(AppUtil.getTag(), "Labels failed.", e);
                            post(failure);
                        }
                    }
                }).start();
            }

            @Override
            public void reverseGeocodingFailure(Exception e) {
                Log.e(AppUtil.getTag(), "Reverse geocoding failed.", e);
                post(failure);
            }
        });
    }

    /**
     * The feed rows; on a failure the rows keep what they show.
     */
    private void fetchFeed(final Location location) {
        fragment.presentFeedIndicator();

        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = null;
                try {
                    response = HttpClient.getString(URLStringFactory.URLStringForFeed(location));
                } catch (Exception e) {
                    Log.e(AppUtil.getTag(), "Feed failed.", e);
                }

                final String feed = response;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (feed != null) {
                            fragment.setFeed(feed);
                        }
                        fragment.hideFeedIndicator();
                    }
                });
            }
        }).start();
    }

    /**
     * Runs the result on the main looper while the fragment is still shown, then stops the map
     * indicator once places, elevation and labels are all done.
     */
    private void post(final Runnable result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!fragment.isAdded()) {
                    return;
                }
                result.run();
                if (fragment.hasPlaces() && fragment.hasElevation() && fragment.hasLabel()) {
                    fragment.hideMapIndicator();
                }
            }
        });
    }
}
