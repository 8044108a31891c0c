package jp.minodex.jcc.net;

import jp.minodex.jcc.fragment.JCCListFragment;

/**
 * Loads a list screen: a category top, or an article list with or without tab categories. The
 * request and the parse run in JCCListFetcher$2 on a worker thread; success and failure post the
 * result to the main thread. Only lambdas here: javac names anonymous classes JCCListFetcher$N.
 */
public class JCCListFetcher extends JCCFetcher {
    JCCListFragment fragment;

    public JCCListFetcher(JCCListFragment fragment) {
        super(fragment);
        this.fragment = fragment;
    }

    /**
     * Loads the fragment's own URLString and parameter.
     */
    @Override
    public void fetch(JCCFetcherInterface.JCCFetcherInterfaceListener listener) {
        this.fetch(fragment.URLString, fragment.parameter, listener);
    }

    @Override
    public void fetch(final String URLString, final String parameter, final JCCFetcherInterface.JCCFetcherInterfaceListener listener) {
        handler.post(() -> fragment.presentIndicator());

        new Thread(new JCCListFetcher$2(this, URLString, parameter, listener)).start();
    }

    void failure(JCCFetcherInterface.JCCFetcherInterfaceListener listener, Exception e) {
        handler.post(() -> {
            if (listener != null) {
                listener.onFailed(e);
            }

            fragment.hideIndicator();
        });
    }

    void success(JCCFetcherInterface.JCCFetcherInterfaceListener listener, JCCResponse response) {
        handler.post(() -> {
            if (listener != null) {
                listener.onSucceeded(response);
            }

            fragment.hideIndicator();
        });
    }
}
