package jp.minodex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the app's log receiver: POST /log with the form fields pretty_function, message
 * and response. Entries are kept in memory, in arrival order; received() lets a test see them.
 */
public class LogHandler implements HttpHandler {

    private static final List<Map<String, String>> entries = new ArrayList<>();

    /** A copy of the entries received so far. */
    public static synchronized List<Map<String, String>> received() {
        return new ArrayList<>(entries);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            StubServer.sendJson(exchange, 405, "{\"error\":\"POST only\"}");
            return;
        }
        Map<String, String> entry = StubServer.params(exchange);
        int count;
        synchronized (LogHandler.class) {
            entries.add(entry);
            count = entries.size();
        }
        StubServer.sendJson(exchange, 200, "{\"received\":" + count + "}");
    }
}
