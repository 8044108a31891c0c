package jp.minodex.jcc.net;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import jp.minodex.jcc.fragment.JCCPageFragment;

/**
 * Checks a password typed into the auth form. The answer goes to the AuthListener (and to the
 * FetchListener's onAuthenticated/onAuthNeeded); a failed request to onFailed. All on the main
 * thread.
 */
public class JCCAuthFetcher {
    public interface AuthListener {
        /** The site did not accept the password. */
        void onNeeded();

        /** The site accepted the password (or wants none). */
        void onCompleted();
    }

    private final JCCPageFragment fragment;
    private final JCCPageFetcher.FetchListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public JCCAuthFetcher(JCCPageFragment fragment, JCCPageFetcher.FetchListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    /**
     * The site's answer for the password (blocking): need_auth, and authenticated when it was
     * accepted.
     */
    static JSONObject check(String password) throws Exception {
        return new JSONObject(JCCHttpClient.post(JCCURLStringFactory.JCCAuth(), JCCURLParameterFactory.JCCAuth(password)));
    }

    public void auth(final String password, final AuthListener authListener) {
        this.handler.post(this.fragment::presentIndicator);

        new Thread(() -> {
            try {
                JSONObject auth = check(password);
                final boolean accepted = !auth.optBoolean("need_auth") || auth.optBoolean("authenticated");
                this.handler.post(() -> {
                    this.fragment.hideIndicator();
                    if (accepted) {
                        this.listener.onAuthenticated();
                        authListener.onCompleted();
                    } else {
                        this.listener.onAuthNeeded();
                        authListener.onNeeded();
                    }
                });
            } catch (final Exception e) {
                this.handler.post(() -> {
                    this.listener.onFailed(e);
                    this.fragment.hideIndicator();
                });
            }
        }).start();
    }
}
