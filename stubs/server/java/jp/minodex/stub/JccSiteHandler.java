package jp.minodex.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stands in for the JCC server's site endpoints (POST, form body; see the README): icons, auth,
 * area_check, link_check, web_tabs (those of the body's area), emergency_list, links (those of the body's area), areas, and the site's web pages
 * (GET /jcc/web/KEY) that the icons, web tabs and links point to. The site is data/jcc_site.json.
 * A site with a password answers 401 to every request but auth whose body lacks that password.
 */
public class JccSiteHandler implements HttpHandler {

    static JsonObject site() throws IOException {
        return new Gson().fromJson(StubServer.data("jcc_site.json"), JsonObject.class);
    }

    /** Whether the request may read the site: it has no password, or the body carries it. */
    public static boolean passwordAccepted(Map<String, String> params) throws IOException {
        String password = site().get("password").getAsString();
        return password.isEmpty() || password.equals(params.get("password"));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject site = site();
        String path = exchange.getRequestURI().getPath().substring("/jcc/".length());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/jcc/web/";

        if (path.startsWith("web/")) {
            JsonObject page = site.getAsJsonObject("pages").getAsJsonObject(path.substring(4));
            if (page == null) {
                StubServer.sendJson(exchange, 404, "{\"error\":\"no such page\"}");
                return;
            }
            String title = page.get("title").getAsString();
            String html = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>"
                    + page.get("body").getAsString() + "</p>"
                    + (page.has("next") ? "<a href=\"" + base + page.get("next").getAsString() + "\">"
                    + site.getAsJsonObject("pages").getAsJsonObject(page.get("next").getAsString()).get("title").getAsString() + "</a>" : "")
                    + "</body></html>";
            StubServer.send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            return;
        }

        Map<String, String> params = StubServer.params(exchange);
        boolean needAuth = !site.get("password").getAsString().isEmpty();
        if (path.equals("auth")) {
            JsonObject out = new JsonObject();
            out.addProperty("need_auth", needAuth);
            out.addProperty("authenticated", needAuth && passwordAccepted(params));
            StubServer.sendJson(exchange, 200, out.toString());
            return;
        }
        if (!passwordAccepted(params)) {
            StubServer.sendJson(exchange, 401, "{\"need_auth\":true,\"authenticated\":false}");
            return;
        }

        JsonObject out = new JsonObject();
        switch (path) {
            case "icons":
                out.add("jcdata_icons", withURLs(site.getAsJsonArray("categories"), "s_link_url", base));
                break;
            case "area_check":
                out.addProperty("has_area_setting", site.getAsJsonArray("areas").size() > 0);
                break;
            case "link_check":
                out.addProperty("has_link", site.getAsJsonArray("links").size() > 0);
                break;
            case "web_tabs":
                // A web tab of one area is listed only when that area is chosen.
                JsonArray tabs = new JsonArray();
                for (JsonElement e : site.getAsJsonArray("web_tabs")) {
                    JsonElement area = e.getAsJsonObject().remove("area");
                    if (area == null || area.getAsString().equals(params.get("area"))) {
                        tabs.add(e);
                    }
                }
                StubServer.sendJson(exchange, 200, withURLs(tabs, "url", base).toString());
                return;
            case "emergency_list":
                out.add("jcdata_emergency", site.getAsJsonArray("emergencies"));
                break;
            case "links":
                // A link of one area is listed when no area or that area is chosen.
                JsonArray links = new JsonArray();
                for (JsonElement e : site.getAsJsonArray("links")) {
                    JsonElement area = e.getAsJsonObject().remove("area");
                    if (area == null || !params.containsKey("area") || area.getAsString().equals(params.get("area"))) {
                        links.add(e);
                    }
                }
                out.add("jcdata_links", withURLs(links, "link_url", base));
                break;
            case "areas":
                out.add("jcdata_areas", site.getAsJsonArray("areas"));
                break;
            default:
                StubServer.sendJson(exchange, 404, "{\"error\":\"unknown path\"}");
                return;
        }
        StubServer.sendJson(exchange, 200, out.toString());
    }

    /** The entries with their "page" key turned into the page's URL under the given key. */
    private static JsonArray withURLs(JsonArray entries, String key, String base) {
        JsonArray out = new JsonArray();
        for (JsonElement e : entries) {
            JsonObject entry = e.getAsJsonObject().deepCopy();
            if (entry.has("page")) {
                entry.addProperty(key, base + entry.remove("page").getAsString());
            }
            out.add(entry);
        }
        return out;
    }
}
