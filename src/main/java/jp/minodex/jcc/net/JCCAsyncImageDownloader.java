package jp.minodex.jcc.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.minodex.core.application.AppUtil;

/**
 * Downloads images off the main thread into a cache kept by URL, which the adapters read. The
 * listener hears on the main thread of the start, the progress in percent, and the end: postExecute
 * when every image arrived, cancel when one of them could not be had (the others are still kept).
 */
public class JCCAsyncImageDownloader {
    private static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

    private final Handler handler;

    public interface JCCAsyncImageDownloaderListener {
        void preExecute();

        void postExecute();

        void progressUpdate(int progress);

        void cancel();
    }

    public JCCAsyncImageDownloader(Context context) {
        this.handler = new Handler(context.getMainLooper());
    }

    /**
     * The image downloaded from URLString, or null while it has not arrived.
     */
    public static Bitmap getImage(String URLString) {
        return cache.get(URLString);
    }

    /**
     * Call it on the main thread. Images already in the cache are not downloaded again.
     */
    public void download(final List<String> URLStrings, final JCCAsyncImageDownloaderListener listener) {
        listener.preExecute();

        new Thread(() -> {
            boolean failed = false;

            for (int i = 0; i < URLStrings.size(); i++) {
                String URLString = URLStrings.get(i);

                if (!cache.containsKey(URLString)) {
                    try {
                        cache.put(URLString, load(URLString));
                    } catch (Exception e) {
                        Log.e(AppUtil.getTag(), "Exception occured.", e);
                        failed = true;
                    }
                }

                final int progress = (i + 1) * 100 / URLStrings.size();
                handler.post(() -> listener.progressUpdate(progress));
            }

            final boolean cancelled = failed;
            handler.post(() -> {
                if (cancelled) {
                    listener.cancel();
                } else {
                    listener.postExecute();
                }
            });
        }).start();
    }

    private static Bitmap load(String URLString) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(URLString).openConnection();

        try {
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " from " + URLString);
            }

            InputStream in = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();

            if (bitmap == null) {
                throw new IOException("No image at " + URLString);
            }

            return bitmap;
        } finally {
            connection.disconnect();
        }
    }
}
