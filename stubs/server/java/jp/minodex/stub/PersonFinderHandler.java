package jp.minodex.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stands in for Google Person Finder, in the plainest JSON the app's Person/Note models read:
 * - GET /pf/api/search?q=NAME: the persons whose full name contains NAME (spaces and case
 *   ignored), each with its notes, as a JSON array;
 * - POST /pf/api/write (form: full_name, text, last_known_location "lat,lng"): adds a note, entered
 *   now, to the person of that name (a new person when there is none) and answers with the person;
 *   a note without a name is refused with 400.
 * The persons of data/persons.json are loaded once; notes added by posts stay for the JVM's life.
 */
public class PersonFinderHandler implements HttpHandler {

    private static JsonArray persons;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = StubServer.params(exchange);
        synchronized (PersonFinderHandler.class) {
            if (persons == null) {
                persons = new Gson().fromJson(StubServer.data("persons.json"), JsonObject.class).getAsJsonArray("persons");
            }
            if (path.endsWith("/api/search")) {
                search(exchange, params.get("q"));
            } else if (path.endsWith("/api/write") && "POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                write(exchange, params);
            } else {
                StubServer.sendJson(exchange, 404, "{\"error\":\"unknown path\"}");
            }
        }
    }

    private void search(HttpExchange exchange, String query) throws IOException {
        JsonArray found = new JsonArray();
        String key = normalize(query);
        if (!key.isEmpty()) {
            for (JsonElement person : persons) {
                if (normalize(person.getAsJsonObject().get("fullName").getAsString()).contains(key)) {
                    found.add(person);
                }
            }
        }
        StubServer.sendJson(exchange, 200, found.toString());
    }

    private void write(HttpExchange exchange, Map<String, String> params) throws IOException {
        String name = params.get("full_name");
        if (normalize(name).isEmpty()) {
            StubServer.sendJson(exchange, 400, "{\"error\":\"full_name is required\"}");
            return;
        }

        JsonObject person = null;
        for (JsonElement candidate : persons) {
            if (normalize(candidate.getAsJsonObject().get("fullName").getAsString()).equals(normalize(name))) {
                person = candidate.getAsJsonObject();
            }
        }
        if (person == null) {
            person = new JsonObject();
            person.addProperty("fullName", name.trim());
            person.add("notes", new JsonArray());
            persons.add(person);
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject note = new JsonObject();
        note.addProperty("authorName", name.trim());
        note.addProperty("text", params.getOrDefault("text", ""));
        note.addProperty("lastKnownLocation", params.getOrDefault("last_known_location", ""));
        note.addProperty("entryDate", format.format(new Date()));
        person.getAsJsonArray("notes").add(note);

        StubServer.sendJson(exchange, 200, person.toString());
    }

    private static String normalize(String name) {
        return name == null ? "" : name.replaceAll("[\\s\u3000]", "").toLowerCase(Locale.ROOT);
    }
}
