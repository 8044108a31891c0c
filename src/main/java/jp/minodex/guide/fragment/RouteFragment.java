/*
 * Shows a walking route on a CoreMapView from the device's current location to the point in the
 * marker_extra argument. The map view is driven by hand through the lifecycle callbacks. onResume
 * starts a request whenever the map has no markers, so both a first show and a rebuilt view fetch.
 * The request runs on a worker thread and its parsed response returns through this fragment's
 * Handler. showDirections then gives that same response to the map view for the pins, the line and
 * the moving marker.
 */
package jp.minodex.guide.fragment;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import jp.minodex.core.application.AppUtil;
import jp.minodex.core.fragment.CoreFragment;
import jp.minodex.core.json.google.response.DirectionsResponse;
import jp.minodex.core.map.CoreMapView;
import jp.minodex.core.map.MarkerExtra;
import jp.minodex.core.net.HttpClient;
import jp.minodex.core.sensor.CoreLocationManager;
import jp.minodex.guide.R;

/**
 * Route guidance from the user's location to the place of marker_extra: both pins, the route's
 * polyline and the travel marker moving along it.
 */
public class RouteFragment extends CoreFragment {

    private CoreMapView mapView;
    private MarkerExtra markerExtra;
    private String navigationBackText;
    /**
     * Bound to the looper of the thread that constructs the fragment; the worker's result runs
     * there.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.route_fragment, null);

        if (getArguments() != null) {
            markerExtra = getArguments().getParcelable("marker_extra");
            navigationBackText = getArguments().getString("navigation_back_text");
        }

        try {
            // A failure here is only logged, and the map view is still set up below.
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            Log.e(AppUtil.getTag(), "Maps initialization failed.", e);
        }
        mapView = (CoreMapView) view.findViewById(R.id.map);
        // The saved state and each lifecycle call below must be forwarded by hand for the map view
        // to work.
        mapView.onCreate(savedInstanceState);
        mapView.setFragment(this);

        setupNavigation();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Forwarded before the marker count is read; while markers remain, resuming does not fetch
        // again.
        mapView.onResume();
        // A rebuilt view has an empty map, so the route is fetched again.
        if (mapView.getMarkers().size() == 0) {
            fetchDirections();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because mapView stays null when no view was created.
        if (mapView != null)
            mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null)
            mapView.onLowMemory();
    }

    private void setupNavigation() {
        setupBackNavigation(getString(R.string.map_route_guidance_navigation_title), navigationBackText);
    }

    /**
     * Asks the directions service for a walking route on a worker thread. Without a location or
     * a route only the indicator stops.
     */
    private void fetchDirections() {
        // Read on the calling thread while the fragment is attached. The location is taken once,
        // when the request starts, not when the route is shown.
        final String baseURLString = getString(R.string.config_directions_url);
        final Location location = CoreLocationManager.getInstance().getLocation();
        final LatLng destination = markerExtra.getLatLng();

        presentIndicator();
        new Thread(new Runnable() {
            @Override
            public void run() {
                DirectionsResponse directions = null;
                try {
                    // Coordinates are joined as decimal text, for example origin=35.5,139.5 for a
                    // location at those values.
                    String URLString = baseURLString + "/json?mode=walking"
                            + "&origin=" + location.getLatitude() + "," + location.getLongitude()
                            + "&destination=" + destination.latitude + "," + destination.longitude;
                    directions = new Gson().fromJson(HttpClient.getString(URLString), DirectionsResponse.class);
                } catch (Exception e) {
                    Log.e(AppUtil.getTag(), "Directions failed.", e);
                }

                // Copied to a final local for the posted runnable; null means the request or the
                // parse threw.
                final DirectionsResponse result = directions;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback can arrive after the fragment is removed, and isAdded skips
                        // all UI work then.
                        if (isAdded()) {
                            hideIndicator();
                            if (result != null && result.hasRoute()) {
                                showDirections(result);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Markers and the line go on first, then the guidance marker is created and animated along the
     * polyline points. Tapping and gestures are switched on last, once the route is on the map.
     */
    private void showDirections(DirectionsResponse directions) {
        mapView.addMarkers(directions, markerExtra);
        mapView.drawPolylines(directions);
        mapView.addRouteGuidance(directions);
        mapView.animateRouteGuidanceTo(directions.getPolylinePoints());
        mapView.setOnMarkerClickEnabled(true);
        mapView.setGestureEnabled(true);
    }
}
