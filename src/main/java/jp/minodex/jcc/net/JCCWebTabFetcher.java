/*
 * Posts the web tab request on a worker thread, parses the answer as a JSON array of
 * JCCJSONWebTabComponent and reports to the listener through a main-looper handler.
 */
package jp.minodex.jcc.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import jp.minodex.jcc.fragment.JCCPageFragment;
import jp.minodex.jcc.json.web_tab.component.JCCJSONWebTabComponent;

/**
 * Loads the site's web page tabs. The listener is called on the main thread.
 */
public class JCCWebTabFetcher {
    public interface FetchListener {
        void onSucceeded(JCCJSONWebTabComponent[] webTabs);

        void onFailed(Exception e);
    }

    private final JCCPageFragment fragment;
    private final FetchListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public JCCWebTabFetcher(JCCPageFragment fragment, FetchListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    /**
     * Shows no indicator itself; only the failure path hides the fragment's indicator, after
     * onFailed.
     */
    public void fetch() {
        new Thread(() -> {
            try {
                String JSONString = JCCHttpClient.post(JCCURLStringFactory.JCCWebTabs(), JCCURLParameterFactory.JCCWebTabs());
                // Gson fills the private fields by reflection; an empty body yields null, which is
                // passed on as is, and a body that is not an array throws into the catch.
                final JCCJSONWebTabComponent[] webTabs = new Gson().fromJson(JSONString, JCCJSONWebTabComponent[].class);
                this.handler.post(() -> this.listener.onSucceeded(webTabs));
            } catch (final Exception e) {
                this.handler.post(() -> {
                    this.listener.onFailed(e);
                    this.fragment.hideIndicator();
                });
            }
        }).start();
    }
}
