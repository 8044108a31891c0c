package jp.minodex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

/**
 * Stands in for three public map services, in their JSON shapes, computed from the town data:
 * - GSI elevation, GET /gsi/elevation?lon=..&lat=..&outtype=JSON: {"elevation":12.3,"hsrc":".."},
 *   with "-----" for both where GSI has no land data (sea, outside the grid);
 * - Google elevation, GET /google/elevation/json?locations=lat,lng:
 *   {"results":[{"elevation":..,"location":{"lat":..,"lng":..},"resolution":..}],"status":"OK"};
 * - Google reverse geocoding, GET /google/geocode/json?latlng=lat,lng: the prefecture
 *   (administrative_area_level_1) and city (locality) of the nearest municipality, or ZERO_RESULTS
 *   when the point is not within any municipality's radius.
 * Elevations come from data/elevation_grid.json, municipalities from data/municipalities.json.
 */
public class GeoHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = StubServer.params(exchange);
        if (path.startsWith("/gsi/elevation")) {
            gsiElevation(exchange, params);
        } else if (path.startsWith("/google/elevation")) {
            googleElevation(exchange, params);
        } else if (path.startsWith("/google/geocode")) {
            geocode(exchange, params);
        } else {
            StubServer.sendJson(exchange, 404, "{\"error\":\"unknown path\"}");
        }
    }

    private void gsiElevation(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject answer = new JsonObject();
        Double elevation = GuideData.elevation(Double.parseDouble(params.get("lat")), Double.parseDouble(params.get("lon")), true);
        if (elevation == null) {
            answer.addProperty("elevation", "-----");
            answer.addProperty("hsrc", "-----");
        } else {
            answer.addProperty("elevation", Math.round(elevation * 10) / 10.0);
            // A fixed label; GSI names each point's actual source data.
            answer.addProperty("hsrc", "10m（stand-in grid）");
        }
        StubServer.sendJson(exchange, 200, answer.toString());
    }

    private void googleElevation(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject answer = new JsonObject();
        JsonArray results = new JsonArray();
        // Only one "lat,lng" is read; the real service also takes several points split by "|" or
        // an encoded polyline, and a missing parameter throws here where the real one answers
        // INVALID_REQUEST.
        String[] latLng = params.get("locations").split(",");
        double lat = Double.parseDouble(latLng[0]);
        double lng = Double.parseDouble(latLng[1]);
        Double elevation = GuideData.elevation(lat, lng, false);
        if (elevation != null) {
            JsonObject point = new JsonObject();
            point.addProperty("lat", lat);
            point.addProperty("lng", lng);
            JsonObject result = new JsonObject();
            result.addProperty("elevation", elevation);
            result.add("location", point);
            // Fixed at 1000 m; the real service reports each point's own data spacing.
            result.addProperty("resolution", 1000.0);
            results.add(result);
        }
        answer.add("results", results);
        answer.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        StubServer.sendJson(exchange, 200, answer.toString());
    }

    private void geocode(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject answer = new JsonObject();
        JsonArray results = new JsonArray();
        // At most one two-component result here; the real service returns several, with full
        // addresses and geometry.
        String[] latLng = params.get("latlng").split(",");
        JsonObject municipality = GuideData.municipalityAt(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
        if (municipality != null) {
            JsonArray components = new JsonArray();
            components.add(component(municipality.get("city").getAsString(), "locality"));
            components.add(component(municipality.get("prefecture").getAsString(), "administrative_area_level_1"));
            JsonObject result = new JsonObject();
            result.add("address_components", components);
            results.add(result);
        }
        answer.add("results", results);
        answer.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        StubServer.sendJson(exchange, 200, answer.toString());
    }

    private static JsonObject component(String name, String type) {
        JsonObject component = new JsonObject();
        component.addProperty("long_name", name);
        component.addProperty("short_name", name);
        JsonArray types = new JsonArray();
        types.add(type);
        types.add("political");
        component.add("types", types);
        return component;
    }
}
