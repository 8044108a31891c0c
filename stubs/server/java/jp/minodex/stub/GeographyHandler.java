package jp.minodex.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

/**
 * Stands in for the area lists of the app's own shelter service: GET /api/geography is the town's
 * list of areas, /api/geography?area=ID the list of that area's sub-areas. Each row links to the
 * next list when the area has sub-areas (kind "area"), else to the shelters of the area at
 * /api/places?area=ID (kind "places"). The area tree is data/geography.json.
 */
public class GeographyHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject root = new Gson().fromJson(StubServer.data("geography.json"), JsonObject.class);
        String area = StubServer.params(exchange).get("area");
        JsonObject node = area == null ? root : find(root, area);
        if (node == null || !node.has("sections")) {
            StubServer.sendJson(exchange, 404, "{\"error\":\"no area list for " + area + "\"}");
            return;
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/api/";
        JsonArray sections = new JsonArray();
        for (JsonElement s : node.getAsJsonArray("sections")) {
            JsonArray items = new JsonArray();
            for (JsonElement a : s.getAsJsonObject().getAsJsonArray("areas")) {
                JsonObject child = a.getAsJsonObject();
                String id = child.get("id").getAsString();
                boolean hasSubAreas = child.has("sections");
                JsonObject item = new JsonObject();
                item.addProperty("title", child.get("title").getAsString());
                item.addProperty("href", base + (hasSubAreas ? "geography?area=" : "places?area=") + id);
                item.addProperty("kind", hasSubAreas ? "area" : "places");
                items.add(item);
            }
            JsonObject section = new JsonObject();
            section.addProperty("title", s.getAsJsonObject().get("title").getAsString());
            section.add("items", items);
            sections.add(section);
        }
        StubServer.sendJson(exchange, 200, sections.toString());
    }

    /** The area with this id anywhere below node, or null. */
    private static JsonObject find(JsonObject node, String id) {
        if (!node.has("sections")) {
            return null;
        }
        for (JsonElement s : node.getAsJsonArray("sections")) {
            for (JsonElement a : s.getAsJsonObject().getAsJsonArray("areas")) {
                JsonObject child = a.getAsJsonObject();
                JsonObject found = id.equals(child.get("id").getAsString()) ? child : find(child, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
