package jp.minodex.core.json.google.response;

import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A Google directions answer. Only the first route is used: the ends of its first leg and its
 * overview polyline.
 */
public class DirectionsResponse {

    private List<Route> routes;

    public boolean hasRoute() {
        return routes != null && routes.size() > 0;
    }

    /**
     * first = the destination (the leg's end), second = the user's position (the leg's start).
     */
    public Pair<LatLng, LatLng> getTerminalPoints() {
        Leg leg = routes.get(0).legs.get(0);
        return new Pair<LatLng, LatLng>(leg.end_location.toLatLng(), leg.start_location.toLatLng());
    }

    public List<LatLng> getPolylinePoints() {
        return decodePolyline(routes.get(0).overview_polyline.points);
    }

    /**
     * Decodes Google's encoded polyline format: per point the latitude and longitude deltas in
     * 1e-5 degrees, zig-zag signed, in 5-bit chunks offset by 63.
     */
    private static List<LatLng> decodePolyline(String encoded) {
        List<LatLng> points = new ArrayList<LatLng>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int i = 0; i < 2; i++) {
                int b;
                int shift = 0;
                int result = 0;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                delta[i] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }

    private static class Route {
        private List<Leg> legs;
        private Polyline overview_polyline;
    }

    private static class Leg {
        private Point start_location;
        private Point end_location;
    }

    private static class Point {
        private double lat;
        private double lng;

        private LatLng toLatLng() {
            return new LatLng(lat, lng);
        }
    }

    private static class Polyline {
        private String points;
    }
}
