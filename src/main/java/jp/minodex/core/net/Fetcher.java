package jp.minodex.core.net;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;

import jp.minodex.core.application.AppUtil;
import jp.minodex.core.fragment.CoreFragment;

/**
 * Base of the fetchers: loads data for a fragment on a worker thread; UI work goes through
 * handler, which runs on the main looper.
 */
public abstract class Fetcher {

    protected Fragment fragment;
    protected Handler handler = new Handler(Looper.getMainLooper());

    public Fetcher(Fragment fragment) {
        this.fragment = fragment;
    }

    public abstract void fetch();

    /** Called on the worker thread with the response body. */
    public abstract void fetchSuccess(String response);

    /** Logs the failure; may be called on any thread. */
    protected void fetchFailure(Exception e) {
        Log.e(AppUtil.getTag(), "Fetch failed.", e);
    }

    public void presentIndicator() {
        if (fragment instanceof CoreFragment) {
            ((CoreFragment) fragment).presentIndicator();
        }
    }

    public void hideIndicator() {
        if (fragment instanceof CoreFragment) {
            ((CoreFragment) fragment).hideIndicator();
        }
    }
}
