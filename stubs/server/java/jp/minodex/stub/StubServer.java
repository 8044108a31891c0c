package jp.minodex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in server for every outside service the app calls (its own shelter and alert service, GSI and
 * Google elevation, geocoding, directions, Person Finder, Twitter, the log receiver, map tiles and the
 * JCC server). It listens on localhost:18080, the port that res/values/config.xml names; each service
 * is one handler that computes its answers from the request and the data files in stubs/server/data.
 */
public final class StubServer {
    public static final int PORT = 18080;
    private static HttpServer server;

    private StubServer() {
    }

    /** Starts the server once per JVM; a server already bound to the port is taken as this one. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            s.setExecutor(Executors.newCachedThreadPool());
            register(s);
            s.start();
            server = s;
        } catch (BindException e) {
            System.err.println("StubServer: port " + PORT + " is taken, using the server already there");
        }
    }

    /** Stops the server, so the services are out of reach until start() is called again. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void register(HttpServer s) {
        // each service registers its own contexts here
        s.createContext("/google/directions", StubServer.safe(new DirectionsHandler()));
        s.createContext("/pf/", StubServer.safe(new PersonFinderHandler()));
        s.createContext("/log", StubServer.safe(new LogHandler()));
        s.createContext("/api/", StubServer.safe(new GuideHandler()));
        s.createContext("/gsi/elevation", StubServer.safe(new GeoHandler()));
        s.createContext("/google/elevation", StubServer.safe(new GeoHandler()));
        s.createContext("/google/geocode", StubServer.safe(new GeoHandler()));
        s.createContext("/tiles/", StubServer.safe(new TileHandler()));
        s.createContext("/jcc/category_top", StubServer.safe(new JccPagesHandler()));
        s.createContext("/jcc/article_list", StubServer.safe(new JccPagesHandler()));
        s.createContext("/jcc/article", StubServer.safe(new JccPagesHandler()));
        s.createContext("/jcc/calendar", StubServer.safe(new JccPagesHandler()));
        s.createContext("/jcc/images/", StubServer.safe(new JccPagesHandler()));
        s.createContext("/jcc/", StubServer.safe(new JccSiteHandler()));
        s.createContext("/api/geography", StubServer.safe(new GeographyHandler()));
        s.createContext("/twitter/", StubServer.safe(new TwitterHandler()));
    }

    // helpers shared by the handlers ---------------------------------------------------------------

    /** Query string (GET) and form body (POST) parameters, decoded. */
    public static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseInto(params, exchange.getRequestURI().getRawQuery());
        if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            parseInto(params, new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void parseInto(Map<String, String> params, String query) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A data file of stubs/server/data, as text. */
    public static String data(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stub-server/" + name)) {
            if (in == null) {
                throw new IOException("no data file " + name);
            }
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** Wraps a handler so that an exception becomes a 500 answer instead of a dropped connection. */
    public static HttpHandler safe(HttpHandler handler) {
        return exchange -> {
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                sendJson(exchange, 500, "{\"error\":\"" + e.getClass().getSimpleName() + "\"}");
            } finally {
                exchange.close();
            }
        };
    }
}
