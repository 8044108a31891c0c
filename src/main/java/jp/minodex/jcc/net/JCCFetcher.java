package jp.minodex.jcc.net;

import android.os.Handler;
import android.os.Looper;

import jp.minodex.jcc.fragment.JCCBaseFragment;

/**
 * Base of the JCC fetchers: the screen that shows the indicator and a main-looper handler that
 * results are posted to.
 */
public abstract class JCCFetcher implements JCCFetcherInterface {
    protected JCCBaseFragment fragment;

    protected final Handler handler = new Handler(Looper.getMainLooper());

    public JCCFetcher(JCCBaseFragment fragment) {
        this.fragment = fragment;
    }
}
