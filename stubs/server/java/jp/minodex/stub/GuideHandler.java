package jp.minodex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the app's own shelter and alert service (everything under /api/ except the area
 * lists of GeographyHandler), computed from data/places.json, data/alerts.json,
 * data/municipalities.json and data/anpi.json:
 * - GET /api/places?latitude=..&longitude=..&radius=<km>&kind=6&exclude=true|false: the places of
 *   that kind within the radius, nearest first; exclude=true the main kinds, false the extra
 *   (yellow) kinds. When none is within it, nearBy is the radius in km that reaches the nearest
 *   one ("0" when there is none at all). GET /api/places?area=<id>: all places of that area.
 *   Answer: {"status","places":[Place],"sections":[{"title","annotationImage","places"}],
 *   "nearBy","radius","kind","latitude","longitude"}; each place's href is its page.
 * - GET /api/places/<id>.html: a place's page.
 * - GET /api/commons/index?prefecture=..&city=..: {"commons":[category],"jmx":[category]}, each
 *   category {"category","title","order","items":[current Commons]}.
 * - GET /api/commons/past?category=..&prefecture=..&city=..&page=N: a JSON array of the
 *   category's alerts, current and past, newest first, 10 per page.
 * - GET /api/commons/other?category=..&prefecture=..&city=..: a JSON array of the category's
 *   current alerts in the prefecture's other municipalities.
 * - GET /api/commons/labels?prefecture=..&city=..: {"commons":[..],"jmx":[..]}, current alerts,
 *   highest level first.
 * - GET /api/feed?latitude=..&longitude=..: {"first":[current L-alert Commons],"second":[current
 *   weather Commons]} of the municipality at that point (both empty outside every municipality).
 * - GET /api/web171[?tel=..] and /api/janpi[?name=..]: the disaster message board (171) and the
 *   J-anpi safety search, small HTML pages with a form and the matching records.
 * A Commons is {"pn_title","pn_body","feed_level","commons_category","detail_title",
 * "detail_subtitle","detail_body"}.
 */
public class GuideHandler implements HttpHandler {

    private static final int PAGE_SIZE = 10;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = StubServer.params(exchange);
        if (path.equals("/api/places")) {
            places(exchange, params);
        } else if (path.startsWith("/api/places/") && path.endsWith(".html")) {
            placePage(exchange, path.substring("/api/places/".length(), path.length() - ".html".length()));
        } else if (path.equals("/api/commons/index")) {
            index(exchange, params);
        } else if (path.equals("/api/commons/past")) {
            past(exchange, params);
        } else if (path.equals("/api/commons/other")) {
            other(exchange, params);
        } else if (path.equals("/api/commons/labels")) {
            labels(exchange, params);
        } else if (path.equals("/api/feed")) {
            feed(exchange, params);
        } else if (path.equals("/api/web171")) {
            web171(exchange, params);
        } else if (path.equals("/api/janpi")) {
            janpi(exchange, params);
        } else {
            StubServer.sendJson(exchange, 404, "{\"error\":\"unknown path\"}");
        }
    }

    // places ---------------------------------------------------------------------------------

    private void places(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject data = GuideData.json("places.json");
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/api/places/";
        List<JsonObject> found = new ArrayList<JsonObject>();
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "OK");
        String nearBy = "0";

        String area = params.get("area");
        if (area != null) {
            for (JsonElement e : data.getAsJsonArray("places")) {
                if (area.equals(e.getAsJsonObject().get("area").getAsString())) {
                    found.add(e.getAsJsonObject());
                }
            }
        } else {
            double lat = Double.parseDouble(params.get("latitude"));
            double lng = Double.parseDouble(params.get("longitude"));
            double radius = Double.parseDouble(params.get("radius"));
            String kind = params.get("kind");
            boolean extra = "false".equals(params.get("exclude"));
            JsonArray extraKinds = data.getAsJsonArray("extraKinds");
            double nearest = Double.MAX_VALUE;
            List<Object[]> withDistance = new ArrayList<Object[]>();
            for (JsonElement e : data.getAsJsonArray("places")) {
                JsonObject place = e.getAsJsonObject();
                boolean isExtra = extraKinds.contains(place.get("annotationImage"));
                if (!kind.equals(place.get("kind").getAsString()) || isExtra != extra) {
                    continue;
                }
                double d = GuideData.distanceKm(lat, lng, place.get("latitude").getAsDouble(), place.get("longitude").getAsDouble());
                nearest = Math.min(nearest, d);
                if (d <= radius) {
                    withDistance.add(new Object[]{d, place});
                }
            }
            withDistance.sort(Comparator.comparingDouble(o -> (Double) o[0]));
            for (Object[] o : withDistance) {
                found.add((JsonObject) o[1]);
            }
            if (found.isEmpty() && nearest < Double.MAX_VALUE) {
                nearBy = String.valueOf((int) Math.ceil(nearest));
            }
            answer.addProperty("radius", params.get("radius"));
            answer.addProperty("kind", kind);
            answer.addProperty("latitude", params.get("latitude"));
            answer.addProperty("longitude", params.get("longitude"));
        }

        JsonArray places = new JsonArray();
        Map<String, JsonObject> sections = new LinkedHashMap<String, JsonObject>();
        for (JsonObject place : found) {
            JsonObject out = place.deepCopy();
            out.remove("kind");
            out.remove("area");
            out.addProperty("href", base + place.get("id").getAsString() + ".html");
            places.add(out);
            String image = place.get("annotationImage").getAsString();
            JsonObject section = sections.get(image);
            if (section == null) {
                section = new JsonObject();
                section.addProperty("title", data.getAsJsonObject("kindTitles").get(image).getAsString());
                section.addProperty("annotationImage", image);
                section.add("places", new JsonArray());
                sections.put(image, section);
            }
            section.getAsJsonArray("places").add(out);
        }
        JsonArray sectionArray = new JsonArray();
        for (JsonObject section : sections.values()) {
            sectionArray.add(section);
        }

        // members in the order of the asset place_response_template.txt
        JsonObject ordered = new JsonObject();
        ordered.add("status", answer.get("status"));
        ordered.add("places", places);
        ordered.add("sections", sectionArray);
        ordered.addProperty("nearBy", nearBy);
        for (String key : new String[]{"radius", "kind", "latitude", "longitude"}) {
            ordered.add(key, answer.has(key) ? answer.get(key) : null);
        }
        StubServer.sendJson(exchange, 200, ordered.toString());
    }

    private void placePage(HttpExchange exchange, String id) throws IOException {
        for (JsonElement e : GuideData.json("places.json").getAsJsonArray("places")) {
            JsonObject place = e.getAsJsonObject();
            if (id.equals(place.get("id").getAsString())) {
                StringBuilder body = new StringBuilder();
                body.append("<h1>").append(html(place.get("title").getAsString())).append("</h1><dl>");
                String[][] rows = {{"住所", "address"}, {"電話", "tel"}, {"施設", "facility"}, {"種別", "facilityType"},
                        {"標高(m)", "altitude"}, {"設備", "equipment"}};
                for (String[] row : rows) {
                    body.append("<dt>").append(row[0]).append("</dt><dd>").append(html(place.get(row[1]).getAsString())).append("</dd>");
                }
                for (JsonElement a : place.getAsJsonArray("additional")) {
                    body.append("<dt>").append(html(a.getAsJsonObject().get("title").getAsString())).append("</dt><dd>")
                            .append(html(a.getAsJsonObject().get("description").getAsString())).append("</dd>");
                }
                sendHtml(exchange, 200, place.get("title").getAsString(), body.append("</dl>").toString());
                return;
            }
        }
        sendHtml(exchange, 404, "Not Found", "<p>" + html(id) + " はありません。</p>");
    }

    // commons --------------------------------------------------------------------------------

    private void index(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject data = GuideData.json("alerts.json");
        JsonObject answer = new JsonObject();
        answer.add("commons", new JsonArray());
        answer.add("jmx", new JsonArray());
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject category = e.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.add("category", category.get("category"));
            out.add("title", category.get("title"));
            out.add("order", category.get("order"));
            out.add("items", commons(data, alerts(data, params.get("prefecture"), params.get("city"), category.get("category").getAsString(), true, false)));
            answer.getAsJsonArray(category.get("group").getAsString()).add(out);
        }
        StubServer.sendJson(exchange, 200, answer.toString());
    }

    private void past(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject data = GuideData.json("alerts.json");
        int page = Integer.parseInt(params.get("page"));
        List<JsonObject> alerts = alerts(data, params.get("prefecture"), params.get("city"), params.get("category"), false, false);
        alerts.sort(Comparator.comparing((JsonObject a) -> a.get("issued").getAsString()).reversed());
        int from = Math.max(0, (page - 1) * PAGE_SIZE);
        StubServer.sendJson(exchange, 200, commons(data, alerts.subList(Math.min(from, alerts.size()), Math.min(from + PAGE_SIZE, alerts.size()))).toString());
    }

    private void other(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject data = GuideData.json("alerts.json");
        List<JsonObject> alerts = alerts(data, params.get("prefecture"), params.get("city"), params.get("category"), true, true);
        alerts.sort(Comparator.comparing((JsonObject a) -> a.get("city").getAsString()));
        StubServer.sendJson(exchange, 200, commons(data, alerts).toString());
    }

    private void labels(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject data = GuideData.json("alerts.json");
        StubServer.sendJson(exchange, 200, byGroup(data, params.get("prefecture"), params.get("city"), "commons", "jmx").toString());
    }

    private void feed(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject data = GuideData.json("alerts.json");
        JsonObject municipality = GuideData.municipalityAt(Double.parseDouble(params.get("latitude")), Double.parseDouble(params.get("longitude")));
        String prefecture = municipality == null ? "" : municipality.get("prefecture").getAsString();
        String city = municipality == null ? "" : municipality.get("city").getAsString();
        StubServer.sendJson(exchange, 200, byGroup(data, prefecture, city, "first", "second").toString());
    }

    /** The current alerts of the municipality, L-alert ones under commonsKey, weather ones under jmxKey. */
    private static JsonObject byGroup(JsonObject data, String prefecture, String city, String commonsKey, String jmxKey) {
        JsonObject answer = new JsonObject();
        List<JsonObject> lAlerts = new ArrayList<JsonObject>();
        List<JsonObject> jmx = new ArrayList<JsonObject>();
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject category = e.getAsJsonObject();
            List<JsonObject> found = alerts(data, prefecture, city, category.get("category").getAsString(), true, false);
            ("jmx".equals(category.get("group").getAsString()) ? jmx : lAlerts).addAll(found);
        }
        answer.add(commonsKey, commons(data, sortByLevel(lAlerts)));
        answer.add(jmxKey, commons(data, sortByLevel(jmx)));
        return answer;
    }

    /**
     * The alerts of the category in the municipality (otherCities: in the prefecture's other
     * municipalities); currentOnly keeps the active ones. Current ones come highest level first.
     */
    private static List<JsonObject> alerts(JsonObject data, String prefecture, String city, String category, boolean currentOnly, boolean otherCities) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : data.getAsJsonArray("alerts")) {
            JsonObject alert = e.getAsJsonObject();
            boolean sameCity = alert.get("city").getAsString().equals(city);
            if (alert.get("prefecture").getAsString().equals(prefecture) && sameCity != otherCities
                    && alert.get("category").getAsString().equals(category)
                    && (!currentOnly || alert.get("active").getAsBoolean())) {
                found.add(alert);
            }
        }
        return currentOnly ? sortByLevel(found) : found;
    }

    private static List<JsonObject> sortByLevel(List<JsonObject> alerts) {
        alerts.sort(Comparator.comparing((JsonObject a) -> a.get("level").getAsInt())
                .thenComparing(a -> a.get("issued").getAsString()).reversed());
        return alerts;
    }

    private static JsonArray commons(JsonObject data, List<JsonObject> alerts) {
        JsonArray array = new JsonArray();
        for (JsonObject alert : alerts) {
            String categoryTitle = "";
            for (JsonElement e : data.getAsJsonArray("categories")) {
                if (e.getAsJsonObject().get("category").equals(alert.get("category"))) {
                    categoryTitle = e.getAsJsonObject().get("title").getAsString();
                }
            }
            LocalDateTime issued = LocalDateTime.parse(alert.get("issued").getAsString());
            JsonObject commons = new JsonObject();
            commons.add("pn_title", alert.get("title"));
            commons.add("pn_body", alert.get("summary"));
            commons.addProperty("feed_level", String.valueOf(alert.get("level").getAsInt()));
            commons.add("commons_category", alert.get("category"));
            commons.addProperty("detail_title", alert.get("city").getAsString() + " " + categoryTitle);
            commons.addProperty("detail_subtitle", String.format("%d年%d月%d日 %d時%02d分 発表 %s", issued.getYear(), issued.getMonthValue(),
                    issued.getDayOfMonth(), issued.getHour(), issued.getMinute(), alert.get("title").getAsString()));
            commons.add("detail_body", alert.get("detail"));
            array.add(commons);
        }
        return array;
    }

    // 171 and J-anpi pages -------------------------------------------------------------------

    private void web171(HttpExchange exchange, Map<String, String> params) throws IOException {
        String tel = params.containsKey("tel") ? params.get("tel").replaceAll("[^0-9]", "") : "";
        StringBuilder body = new StringBuilder("<h1>災害用伝言板（171）</h1>"
                + "<form action=\"/api/web171\" method=\"get\"><p>電話番号 <input type=\"tel\" name=\"tel\" value=\"" + html(tel)
                + "\"> <input type=\"submit\" value=\"確認\"></p></form>");
        if (!tel.isEmpty()) {
            List<JsonObject> messages = new ArrayList<JsonObject>();
            for (JsonElement e : GuideData.json("anpi.json").getAsJsonArray("board171")) {
                if (tel.equals(e.getAsJsonObject().get("tel").getAsString())) {
                    messages.add(e.getAsJsonObject());
                }
            }
            messages.sort(Comparator.comparing((JsonObject m) -> m.get("time").getAsString()));
            body.append(messages.isEmpty() ? "<p>" + html(tel) + " の伝言は登録されていません。</p>" : "<ul>");
            for (JsonObject m : messages) {
                body.append("<li>").append(html(m.get("time").getAsString().replace('T', ' '))).append(" ")
                        .append(html(m.get("message").getAsString())).append("</li>");
            }
            body.append(messages.isEmpty() ? "" : "</ul>");
        }
        sendHtml(exchange, 200, "災害用伝言板（171）", body.toString());
    }

    private void janpi(HttpExchange exchange, Map<String, String> params) throws IOException {
        String name = params.containsKey("name") ? params.get("name").trim() : "";
        StringBuilder body = new StringBuilder("<h1>J-anpi 安否情報まとめて検索</h1>"
                + "<form action=\"/api/janpi\" method=\"get\"><p>氏名 <input type=\"text\" name=\"name\" value=\"" + html(name)
                + "\"> <input type=\"submit\" value=\"検索\"></p></form>");
        if (!name.isEmpty()) {
            String key = name.replaceAll("\\s", "");
            int count = 0;
            body.append("<ul>");
            for (JsonElement e : GuideData.json("anpi.json").getAsJsonArray("janpi")) {
                JsonObject record = e.getAsJsonObject();
                if (record.get("name").getAsString().replaceAll("\\s", "").contains(key)) {
                    body.append("<li>").append(html(record.get("name").getAsString())).append("：")
                            .append(html(record.get("status").getAsString())).append("（").append(html(record.get("place").getAsString()))
                            .append("、").append(html(record.get("time").getAsString().replace('T', ' '))).append("）</li>");
                    count++;
                }
            }
            body.append("</ul><p>").append(count).append("件の安否情報があります。</p>");
        }
        sendHtml(exchange, 200, "J-anpi", body.toString());
    }

    private static void sendHtml(HttpExchange exchange, int status, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html lang=\"ja\"><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head><body>"
                + body + "</body></html>";
        StubServer.send(exchange, status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
