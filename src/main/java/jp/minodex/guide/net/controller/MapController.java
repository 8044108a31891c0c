package jp.minodex.guide.net.controller;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.gson.Gson;

import jp.minodex.core.application.AppUtil;
import jp.minodex.core.json.google.response.ElevationResponse;
import jp.minodex.core.json.gsi.GSIElevationResponse;
import jp.minodex.core.net.HttpClient;
import jp.minodex.core.net.ReverseGeocoder;
import jp.minodex.core.net.URLStringFactory;
import jp.minodex.guide.net.fetcher.PlaceFetcher;

/**
 * What the home map's and the place map's controllers share: the places through PlaceFetcher, the
 * elevation and the alert labels, each on a worker thread with its result on the main looper. A
 * failed elevation or label marks that part as done, so the map indicator can stop.
 */
abstract class MapController<F extends Fragment> {

    private static final int ELEVATION_TIMEOUT_MILLISEC = 5000;

    protected final F fragment;
    protected final PlaceFetcher placeFetcher;
    private final Handler handler = new Handler(Looper.getMainLooper());

    MapController(F fragment) {
        this.fragment = fragment;
        this.placeFetcher = new PlaceFetcher(fragment);
    }

    public PlaceFetcher getPlaceFetcher() {
        return placeFetcher;
    }

    protected abstract void setElevation(String response, boolean isGoogle);

    protected abstract void setHasElevation();

    protected abstract void setLabel(String response);

    protected abstract void setHasLabel();

    /** Places, elevation and labels are all done. */
    protected abstract boolean isDone();

    protected abstract void hideIndicator();

    /**
     * GSI first; Google only when GSI fails or has no number for the place ("-----").
     */
    protected void fetchElevation(final Location location) {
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
                                    setElevation(response, isGoogle);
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
                        setHasElevation();
                    }
                });
            }
        }).start();
    }

    /**
     * The labels of the prefecture and city that the location lies in.
     */
    protected void fetchLabel(Location location) {
        final Runnable failure = new Runnable() {
            @Override
            public void run() {
                setHasLabel();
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
                                    setLabel(response);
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
     * Runs the result on the main looper while the fragment is still shown, then stops the map
     * indicator once places, elevation and labels are all done.
     */
    protected void post(final Runnable result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!fragment.isAdded()) {
                    return;
                }
                result.run();
                if (isDone()) {
                    hideIndicator();
                }
            }
        });
    }
}
