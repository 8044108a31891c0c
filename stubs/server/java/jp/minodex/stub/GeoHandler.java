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
 * - Google elevation, GET /google/elevation/json?locations=lat,lng[|lat,lng...]:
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
        Double elevation = null;
        try {
            elevation = GuideData.elevation(Double.parseDouble(params.get("lat")), Double.parseDouble(params.get("lon")), true);
        } catch (NumberFormatException | NullPointerException e) {
            // no valid point: GSI answers with no data
        }
        if (elevation == null) {
            answer.addProperty("elevation", "-----");
            answer.addProperty("hsrc", "-----");
        } else {
            answer.addProperty("elevation", Math.round(elevation * 10) / 10.0);
            answer.addProperty("hsrc", "10m（stand-in grid）");
        }
        StubServer.sendJson(exchange, 200, answer.toString());
    }

    private void googleElevation(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject answer = new JsonObject();
        JsonArray results = new JsonArray();
        String locations = params.get("locations");
        try {
            for (String location : locations.split("\\|")) {
                String[] latLng = location.split(",");
                double lat = Double.parseDouble(latLng[0].trim());
                double lng = Double.parseDouble(latLng[1].trim());
                Double elevation = GuideData.elevation(lat, lng, false);
                if (elevation == null) {
                    continue;
                }
                JsonObject point = new JsonObject();
                point.addProperty("lat", lat);
                point.addProperty("lng", lng);
                JsonObject result = new JsonObject();
                result.addProperty("elevation", elevation);
                result.add("location", point);
                result.addProperty("resolution", 1000.0);
                results.add(result);
            }
        } catch (RuntimeException e) {
            answer.add("results", new JsonArray());
            answer.addProperty("status", "INVALID_REQUEST");
            StubServer.sendJson(exchange, 400, answer.toString());
            return;
        }
        answer.add("results", results);
        answer.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        StubServer.sendJson(exchange, 200, answer.toString());
    }

    private void geocode(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject answer = new JsonObject();
        JsonArray results = new JsonArray();
        double lat;
        double lng;
        try {
            String[] latLng = params.get("latlng").split(",");
            lat = Double.parseDouble(latLng[0].trim());
            lng = Double.parseDouble(latLng[1].trim());
        } catch (RuntimeException e) {
            answer.add("results", results);
            answer.addProperty("status", "INVALID_REQUEST");
            StubServer.sendJson(exchange, 400, answer.toString());
            return;
        }
        JsonObject municipality = GuideData.municipalityAt(lat, lng);
        if (municipality != null) {
            String prefecture = municipality.get("prefecture").getAsString();
            String city = municipality.get("city").getAsString();
            JsonArray components = new JsonArray();
            components.add(component(city, "locality"));
            components.add(component(prefecture, "administrative_area_level_1"));
            JsonObject country = component("日本", "country");
            country.addProperty("short_name", "JP");
            components.add(country);
            JsonObject location = new JsonObject();
            location.addProperty("lat", municipality.get("latitude").getAsDouble());
            location.addProperty("lng", municipality.get("longitude").getAsDouble());
            JsonObject geometry = new JsonObject();
            geometry.add("location", location);
            geometry.addProperty("location_type", "APPROXIMATE");
            JsonObject result = new JsonObject();
            result.add("address_components", components);
            result.addProperty("formatted_address", "日本、" + prefecture + city);
            result.add("geometry", geometry);
            JsonArray types = new JsonArray();
            types.add("locality");
            types.add("political");
            result.add("types", types);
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
