package jp.minodex.guide.log;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import jp.minodex.core.application.AnalyticsApplication;
import jp.minodex.core.application.AppUtil;
import jp.minodex.guide.R;

/**
 * Sends failure reports to the log service (config_log_url), one form POST per entry, on a
 * worker thread. A report that cannot be sent is only written to the device log.
 */
public class Logger {

    private static Logger instance = new Logger();

    public static Logger getInstance() {
        return instance;
    }

    /**
     * The context may be null (callers pass getActivity() from worker threads); the application
     * then supplies the settings.
     */
    public void send(Context context, final LogData logData) {
        final Context resources = context != null ? context : AnalyticsApplication.getInstance();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String body = "pretty_function=" + encode(logData.prettyFunction)
                            + "&message=" + encode(logData.message)
                            + "&response=" + encode(logData.response);
                    int status = postForm(resources.getString(R.string.config_log_url), body);
                    if (status != HttpURLConnection.HTTP_OK) {
                        Log.e(AppUtil.getTag(), "Log service answered " + status);
                    }
                } catch (Exception e) {
                    Log.e(AppUtil.getTag(), "Sending the log failed.", e);
                }
            }
        }).start();
    }

    /**
     * Blocking form POST (call it off the main thread); returns the HTTP status.
     */
    public static int postForm(String URLString, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(URLString).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(String value) throws IOException {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }
}
