package jp.minodex.guide.view;

import android.content.Context;

import jp.minodex.core.json.minodex.Place;
import jp.minodex.guide.R;

/**
 * A place's title and distance at its bearing. Nearer places sit lower in the view.
 */
public class ArPlaceIndicatorView extends ArIndicatorView {

    /** Places this far (m) or farther sit at the top of the band the places use. */
    private static final double FAR_DISTANCE = 2000;

    private double distance;
    private Place place;

    public ArPlaceIndicatorView(Context context) {
        super(context);
    }

    /** In metres. */
    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setDirection(double direction) {
        this.direction = direction;
    }

    public Place getPlace() {
        return place;
    }

    public void setPlace(Place place) {
        this.place = place;
    }

    @Override
    public void createContent() {
        // Same units as the AR information text: m below 1 km, else km with one decimal.
        String distanceString = String.format("%.0f", distance);
        String unit = getContext().getString(R.string.ar_compass_distance_unit_m);
        if (distance >= 1000) {
            distanceString = String.format("%.1f", distance / 1000);
            unit = getContext().getString(R.string.ar_compass_distance_unit_km);
        }

        int topDp = 72 + (int) (80 * (1 - Math.min(distance, FAR_DISTANCE) / FAR_DISTANCE));
        createContent(R.color.ar_indicator_place, topDp, place.getTitle(), String.format(getContext().getString(R.string.ar_information_place_distance_template), distanceString, unit));
    }
}
