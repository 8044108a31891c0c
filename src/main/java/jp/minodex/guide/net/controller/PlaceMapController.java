package jp.minodex.guide.net.controller;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;

import jp.minodex.core.application.AppUtil;
import jp.minodex.core.json.google.response.ElevationResponse;
import jp.minodex.core.json.gsi.GSIElevationResponse;
import jp.minodex.core.net.HttpClient;
import jp.minodex.core.net.ReverseGeocoder;
import jp.minodex.core.net.URLStringFactory;
import jp.minodex.core.sensor.CoreLocationManager;
import jp.minodex.guide.fragment.PlaceMapFragment;
import jp.minodex.guide.list.item.GeographyItem;
import jp.minodex.guide.net.fetcher.PlaceFetcher;

/**
 * Fetches what PlaceMapFragment shows: the places (through PlaceFetcher), the elevation and the
 * alert labels. The requests run on worker threads and their results reach the fragment on the
 * main looper. A failed elevation or label marks that part as done, so the indicator can stop.
 */
public class PlaceMapController {

    private static final int ELEVATION_TIMEOUT_MILLISEC = 5000;

    private PlaceMapFragment fragment;
    private PlaceFetcher placeFetcher;
    private Handler handler = new Handler(Looper.getMainLooper());

    public PlaceMapController(PlaceMapFragment fragment) {
        this.fragment = fragment;
        this.placeFetcher = new PlaceFetcher(fragment);
    }

    public PlaceFetcher getPlaceFetcher() {
        return placeFetcher;
    }

    /**
     * The places, the elevation and the labels around the location.
     */
    public void fetch(Location location) {
        placeFetcher.fetch(location);
        fetchElevation(location);
        fetchLabel(location);
    }

    /**
     * The places of an area item (its href). The elevation and the labels are those of the
     * current location, as on the home map.
     */
    public void fetch(GeographyItem item) {
        placeFetcher.fetch(item);
        Location location = CoreLocationManager.getInstance().getLocation();
        fetchElevation(location);
        fetchLabel(location);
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
     * Runs the result on the main looper while the fragment is still shown, then stops the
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
                    fragment.hideIndicator();
                }
            }
        });
    }
}
