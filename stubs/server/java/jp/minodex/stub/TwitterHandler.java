/*
 * Answers from data/tweets.json, reread on each request, and asks for no authentication, unlike
 * the Twitter API, whose user_timeline requires an authenticated request. Timeline entries carry
 * only created_at, text and url, and created_at must be ISO-8601 with an offset for the sort, a
 * format Twitter does not use.
 */
package jp.minodex.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stands in for Twitter: GET /twitter/statuses/user_timeline.json?screen_name=NAME gives
 * that account's tweets, newest first, each with its link; GET /twitter/NAME/status/ID is the page
 * of one tweet. The tweets are data/tweets.json.
 */
public class TwitterHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonArray all = new Gson().fromJson(StubServer.data("tweets.json"), JsonArray.class);
        String[] path = exchange.getRequestURI().getPath().split("/");
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/twitter/";
        if (path.length == 5 && path[3].equals("status")) {
            for (JsonElement e : all) {
                JsonObject t = e.getAsJsonObject();
                if (t.get("account").getAsString().equals(path[2]) && t.get("id").getAsString().equals(path[4])) {
                    String html = "<html><body><p>@" + path[2] + "</p><p>" + t.get("text").getAsString()
                            + "</p><p>" + t.get("created_at").getAsString() + "</p></body></html>";
                    StubServer.send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            StubServer.sendJson(exchange, 404, "{\"error\":\"no such tweet\"}");
            return;
        }
        if (!exchange.getRequestURI().getPath().equals("/twitter/statuses/user_timeline.json")) {
            StubServer.sendJson(exchange, 404, "{\"error\":\"unknown path\"}");
            return;
        }
        String account = StubServer.params(exchange).get("screen_name");
        List<JsonObject> tweets = new ArrayList<>();
        for (JsonElement e : all) {
            if (e.getAsJsonObject().get("account").getAsString().equals(account)) {
                tweets.add(e.getAsJsonObject());
            }
        }
        tweets.sort(Comparator.comparing((JsonObject t) -> OffsetDateTime.parse(t.get("created_at").getAsString())).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject t : tweets) {
            JsonObject o = new JsonObject();
            o.addProperty("created_at", t.get("created_at").getAsString());
            o.addProperty("text", t.get("text").getAsString());
            o.addProperty("url", base + account + "/status/" + t.get("id").getAsString());
            out.add(o);
        }
        StubServer.sendJson(exchange, 200, out.toString());
    }
}
