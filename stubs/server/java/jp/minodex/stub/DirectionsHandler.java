package jp.minodex.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Stands in for Google directions, GET /google/directions/json?origin=lat,lng&destination=lat,lng
 * [&mode=walking], in its JSON shape, with the parts the app reads: routes[0].legs[0] with
 * start_location and end_location, and routes[0].overview_polyline.points in Google's encoded
 * polyline format. The route is the shortest path over the road graph of data/roads.json between
 * the junctions nearest to the two ends; an end farther than MAX_SNAP_KM from every junction gives
 * ZERO_RESULTS.
 */
public class DirectionsHandler implements HttpHandler {

    private static final double MAX_SNAP_KM = 3.0;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // The mode parameter is never read, so walking and driving get the same route over the
        // road graph; the real service routes by travel mode.
        Map<String, String> params = StubServer.params(exchange);
        double[] origin = point(params.get("origin"));
        double[] destination = point(params.get("destination"));
        if (origin == null || destination == null) {
            StubServer.sendJson(exchange, 200, "{\"status\":\"INVALID_REQUEST\",\"routes\":[]}");
            return;
        }

        JsonObject graph = new Gson().fromJson(StubServer.data("roads.json"), JsonObject.class);
        Map<String, double[]> nodes = new HashMap<>();
        for (JsonElement e : graph.getAsJsonArray("nodes")) {
            JsonObject node = e.getAsJsonObject();
            String id = node.get("id").getAsString();
            nodes.put(id, new double[] { node.get("lat").getAsDouble(), node.get("lng").getAsDouble() });
        }
        Map<String, List<String>> neighbours = new HashMap<>();
        for (JsonElement e : graph.getAsJsonArray("edges")) {
            String a = e.getAsJsonArray().get(0).getAsString();
            String b = e.getAsJsonArray().get(1).getAsString();
            neighbours.computeIfAbsent(a, k -> new ArrayList<>()).add(b);
            neighbours.computeIfAbsent(b, k -> new ArrayList<>()).add(a);
        }

        String from = nearest(nodes, origin);
        String to = nearest(nodes, destination);
        List<String> path = from == null || to == null ? null : shortestPath(nodes, neighbours, from, to);
        if (path == null) {
            StubServer.sendJson(exchange, 200, "{\"status\":\"ZERO_RESULTS\",\"routes\":[]}");
            return;
        }

        List<double[]> points = new ArrayList<>();
        points.add(origin);
        for (String id : path) {
            points.add(nodes.get(id));
        }
        points.add(destination);

        // Legs carry no distance, duration or steps here, which the real service includes.
        JsonObject leg = new JsonObject();
        // Start and end are the requested points themselves; the real service reports the road
        // points it snapped to, which may differ.
        leg.add("start_location", location(origin));
        leg.add("end_location", location(destination));
        JsonArray legs = new JsonArray();
        legs.add(leg);

        JsonObject polyline = new JsonObject();
        polyline.addProperty("points", encode(points));
        JsonObject route = new JsonObject();
        route.add("legs", legs);
        route.add("overview_polyline", polyline);
        JsonArray routes = new JsonArray();
        routes.add(route);

        JsonObject answer = new JsonObject();
        answer.add("routes", routes);
        answer.addProperty("status", "OK");
        StubServer.sendJson(exchange, 200, answer.toString());
    }

    /**
     * Only "lat,lng" text parses; a place name or address, which the real service would geocode,
     * gives INVALID_REQUEST here.
     */
    private static double[] point(String text) {
        try {
            String[] latLng = text.split(",");
            return new double[] { Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim()) };
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String nearest(Map<String, double[]> nodes, double[] point) {
        String best = null;
        double bestKm = MAX_SNAP_KM;
        for (Map.Entry<String, double[]> node : nodes.entrySet()) {
            double km = distanceKm(point, node.getValue());
            if (km <= bestKm) {
                best = node.getKey();
                bestKm = km;
            }
        }
        return best;
    }

    /** Dijkstra over the road lengths; null when the two junctions are not connected. */
    private static List<String> shortestPath(Map<String, double[]> nodes, Map<String, List<String>> neighbours, String from, String to) {
        Map<String, Double> dist = new HashMap<>();
        Map<String, String> previous = new HashMap<>();
        List<String> open = new ArrayList<>(nodes.keySet());
        dist.put(from, 0.0);
        while (!open.isEmpty()) {
            String current = null;
            for (String id : open) {
                if (dist.containsKey(id) && (current == null || dist.get(id) < dist.get(current))) {
                    current = id;
                }
            }
            if (current == null) {
                return null;
            }
            if (current.equals(to)) {
                break;
            }
            open.remove(current);
            for (String next : neighbours.getOrDefault(current, new ArrayList<>())) {
                double d = dist.get(current) + distanceKm(nodes.get(current), nodes.get(next));
                if (!dist.containsKey(next) || d < dist.get(next)) {
                    dist.put(next, d);
                    previous.put(next, current);
                }
            }
        }
        LinkedList<String> path = new LinkedList<>();
        for (String id = to; id != null; id = previous.get(id)) {
            path.addFirst(id);
        }
        return path;
    }

    /** Google's encoded polyline: per point the rounded 1e-5 degree deltas, zig-zag signed, in 5-bit chunks + 63. */
    private static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    private static JsonObject location(double[] p) {
        JsonObject location = new JsonObject();
        location.addProperty("lat", p[0]);
        location.addProperty("lng", p[1]);
        return location;
    }

    private static double distanceKm(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }
}
