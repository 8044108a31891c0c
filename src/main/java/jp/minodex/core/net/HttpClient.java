package jp.minodex.core.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.minodex.core.application.AppUtil;

/**
 * Blocking HTTP GET; call it off the main thread.
 */
public class HttpClient {

    private static final int DEFAULT_TIMEOUT_MILLIS = 15000;

    public static String getString(String URLString) throws IOException {
        return getString(URLString, DEFAULT_TIMEOUT_MILLIS);
    }

    /** The response body as UTF-8 text; an answer other than 2xx throws an IOException. */
    public static String getString(String URLString, int timeoutMillis) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(URLString).openConnection();
        try {
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " for " + URLString);
            }
            return new String(AppUtil.readAll(connection.getInputStream()), "UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
