/*
 * Posts an article request on a worker thread, parses the answer with Gson into JCCJSONArticle and
 * hands it to the listener on the main thread; the indicator is shown first and hidden after
 * either outcome.
 */
package jp.minodex.jcc.net;

import com.google.gson.Gson;

import jp.minodex.jcc.fragment.JCCArticleFragment;
import jp.minodex.jcc.json.article.JCCJSONArticle;

/**
 * Loads one article off the main thread and reports a JCCResponse of JCCJSONArticle on it.
 */
public class JCCArticleFetcher extends JCCFetcher {

    public JCCArticleFetcher(JCCArticleFragment fragment) {
        super(fragment);
    }

    /**
     * Only reports failure: an article needs its URL and parameter.
     */
    @Override
    public void fetch(JCCFetcherInterface.JCCFetcherInterfaceListener listener) {
        // The indicator is not shown on this path, so nothing needs hiding.
        if (listener != null) {
            listener.onFailed(new Exception("Use fetch(URLString, parameter, listener)."));
        }
    }

    @Override
    public void fetch(final String URLString, final String parameter, final JCCFetcherInterface.JCCFetcherInterfaceListener listener) {
        handler.post(() -> fragment.presentIndicator());

        new Thread(() -> {
            try {
                // A non-2xx status, a network error or malformed JSON all land in the catch below.
                JCCJSONArticle content = new Gson().fromJson(JCCHttpClient.post(URLString, parameter), JCCJSONArticle.class);
                JCCResponse<JCCJSONArticle> response = new JCCResponse<>(content);
                handler.post(() -> {
                    if (listener != null) {
                        listener.onSucceeded(response);
                    }

                    // Hidden after the listener runs, in the same main-thread task.
                    fragment.hideIndicator();
                });
            } catch (Exception e) {
                handler.post(() -> {
                    if (listener != null) {
                        listener.onFailed(e);
                    }

                    fragment.hideIndicator();
                });
            }
        }).start();
    }
}
