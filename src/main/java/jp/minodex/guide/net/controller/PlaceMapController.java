package jp.minodex.guide.net.controller;

import android.location.Location;

import jp.minodex.core.sensor.CoreLocationManager;
import jp.minodex.guide.fragment.PlaceMapFragment;
import jp.minodex.guide.list.item.GeographyItem;

/**
 * Fetches what PlaceMapFragment shows: the places (through PlaceFetcher), the elevation and the
 * alert labels.
 */
public class PlaceMapController extends MapController<PlaceMapFragment> {

    public PlaceMapController(PlaceMapFragment fragment) {
        super(fragment);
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
        fragment.hideIndicator();
    }
}
