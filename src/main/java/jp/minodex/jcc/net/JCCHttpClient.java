package jp.minodex.jcc.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import jp.minodex.core.application.AppUtil;

/**
 * Blocking form POST to the JCC server. Call it off the main thread.
 */
public class JCCHttpClient {

    /**
     * Posts parameter (a form body, may be null) to url and returns the response text. An answer
     * other than 2xx throws an IOException that carries the status and the body.
     */
    public static String post(String url, String parameter) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

            OutputStream out = connection.getOutputStream();
            out.write((parameter == null ? "" : parameter).getBytes(StandardCharsets.UTF_8));
            out.close();

            int status = connection.getResponseCode();
            InputStream in = (status >= 200 && status < 300) ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : new String(AppUtil.readAll(in), StandardCharsets.UTF_8);

            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " from " + url + ": " + body);
            }

            return body;
        } finally {
            connection.disconnect();
        }
    }
}
