package jp.minodex.guide.net.controller;

import android.location.Location;
import android.util.Log;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.net.HttpClient;
import jp.minodex.core.net.URLStringFactory;
import jp.minodex.core.sensor.CoreLocationManager;
import jp.minodex.guide.fragment.HomeFragment;

/**
 * Fetches what HomeFragment shows: the places (through PlaceFetcher) and, when the own service has
 * a hostname, the elevation, the alert labels of the map buttons and the feed.
 */
public class HomeController extends MapController<HomeFragment> {

    public HomeController(HomeFragment fragment) {
        super(fragment);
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

    @Override
    protected void setElevation(String response, boolean isGoogle) {
        fragment.setElevation(response, isGoogle);
    }

    @Override
    protected void setHasElevation() {
        fragment.setHasElevation(true);
    }

    @Override
    protected void setLabel(String response) {
        fragment.setLabel(response);
    }

    @Override
    protected void setHasLabel() {
        fragment.setHasLabel(true);
    }

    @Override
    protected boolean isDone() {
        return fragment.hasPlaces() && fragment.hasElevation() && fragment.hasLabel();
    }

    @Override
    protected void hideIndicator() {
        fragment.hideMapIndicator();
    }
}
