package jp.minodex.jcc.net;

/**
 * A fetcher that loads one JCC response and reports it to a listener on the main thread.
 */
public interface JCCFetcherInterface {
    interface JCCFetcherInterfaceListener {
        void onSucceeded(JCCResponse response);

        void onFailed(Exception e);
    }

    void fetch(JCCFetcherInterfaceListener listener);

    void fetch(String URLString, String parameter, JCCFetcherInterfaceListener listener);
}
