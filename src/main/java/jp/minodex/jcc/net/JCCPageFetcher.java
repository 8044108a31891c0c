/*
 * Runs the pager's startup requests on one worker thread, in order: the password check with the
 * stored password, the area check, the link check and the categories. Each result is posted to the
 * main-looper handler as soon as it is known, and because posted tasks run in order the listener
 * sees them in that same order. A password that is needed but not accepted ends the chain with
 * onAuthNeeded, and any exception ends it through failure, which also hides the indicator. The
 * check methods and fetchTabs repeat single steps of the chain on their own threads and report
 * through the same FetchListener.
 */
package jp.minodex.jcc.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import org.json.JSONObject;

import jp.minodex.jcc.application.JCCUserDefaults;
import jp.minodex.jcc.fragment.JCCPageFragment;
import jp.minodex.jcc.json.icons.JCCJSONIcons;

/**
 * Loads what the JCC pager is built from: the password check, whether the site has an area
 * setting and links, and the categories (JCCJSONIcons). Requests run on a worker thread; the
 * listener is called on the main thread.
 */
public class JCCPageFetcher {
    public interface FetchListener {
        /** The categories: a JCCResponse holding a JCCJSONIcons. */
        void onSucceeded(JCCResponse response);

        void onFailed(Exception e);

        /** The site wants a password and the stored one (if any) was not accepted. */
        void onAuthNeeded();

        /** The site wants a password and the stored one was accepted. */
        void onAuthenticated();

        void onAreaSettingChecked(Boolean checked);

        void onLinkChecked(Boolean checked);
    }

    public interface CheckHasAreaSettingListener {
        void onCompleted(Boolean result);
    }

    public interface CheckHasLinkListener {
        void onCompleted(Boolean result);
    }

    private final JCCPageFragment fragment;
    private final FetchListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public JCCPageFetcher(JCCPageFragment fragment, FetchListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    /**
     * Password check, area check, link check, then the categories. Stops after onAuthNeeded or
     * onFailed.
     */
    public void fetch() {
        this.handler.post(this.fragment::presentIndicator);

        new Thread(() -> {
            try {
                // A stored password of null is sent as an empty one, since
                // JCCURLParameterFactory.JCCAuth turns null into "".
                JSONObject auth = JCCAuthFetcher.check(JCCUserDefaults.getInstance().getJCCAuthenticatePassword());
                // optBoolean gives false for a missing key, so an answer without need_auth counts
                // as no password needed.
                if (auth.optBoolean("need_auth")) {
                    if (!auth.optBoolean("authenticated")) {
                        this.handler.post(() -> {
                            this.listener.onAuthNeeded();
                            this.fragment.hideIndicator();
                        });
                        return;
                    }
                    // Only posted, not awaited; the worker goes straight on to the area check.
                    this.handler.post(this.listener::onAuthenticated);
                }

                // Callbacks already posted stay delivered if a later step throws.
                final Boolean hasAreaSetting = this.requestAreaSetting();
                this.handler.post(() -> this.listener.onAreaSettingChecked(hasAreaSetting));

                final Boolean hasLink = this.requestLink();
                this.handler.post(() -> this.listener.onLinkChecked(hasLink));

                final JCCResponse<JCCJSONIcons> response = this.requestIcons();
                this.handler.post(() -> this.listener.onSucceeded(response));
            } catch (Exception e) {
                this.failure(e);
            }
        }).start();
    }

    /**
     * Calls the FetchListener first, then checkListener with the same value; no indicator is shown
     * here, but failure still hides it.
     */
    public void checkHasAreaSetting(final CheckHasAreaSettingListener checkListener) {
        new Thread(() -> {
            try {
                final Boolean result = this.requestAreaSetting();
                this.handler.post(() -> {
                    this.listener.onAreaSettingChecked(result);
                    checkListener.onCompleted(result);
                });
            } catch (Exception e) {
                this.failure(e);
            }
        }).start();
    }

    /**
     * Same pattern as checkHasAreaSetting, for the link flag.
     */
    public void checkHasHasLink(final CheckHasLinkListener checkListener) {
        new Thread(() -> {
            try {
                final Boolean result = this.requestLink();
                this.handler.post(() -> {
                    this.listener.onLinkChecked(result);
                    checkListener.onCompleted(result);
                });
            } catch (Exception e) {
                this.failure(e);
            }
        }).start();
    }

    /**
     * The categories only, delivered like fetch()'s.
     */
    public void fetchTabs() {
        new Thread(() -> {
            try {
                final JCCResponse<JCCJSONIcons> response = this.requestIcons();
                this.handler.post(() -> this.listener.onSucceeded(response));
            } catch (Exception e) {
                this.failure(e);
            }
        }).start();
    }

    /**
     * getBoolean throws when has_area_setting is missing or not a boolean, and the caller's catch
     * reports that through failure.
     */
    private Boolean requestAreaSetting() throws Exception {
        String JSONString = JCCHttpClient.post(JCCURLStringFactory.JCCAreaCheck(), JCCURLParameterFactory.JCCAreaCheck());

        return new JSONObject(JSONString).getBoolean("has_area_setting");
    }

    private Boolean requestLink() throws Exception {
        String JSONString = JCCHttpClient.post(JCCURLStringFactory.JCCLinkCheck(), JCCURLParameterFactory.JCCLinkCheck());

        return new JSONObject(JSONString).getBoolean("has_link");
    }

    /**
     * An empty body makes Gson return null, so the response can wrap a null content.
     */
    private JCCResponse<JCCJSONIcons> requestIcons() throws Exception {
        String JSONString = JCCHttpClient.post(JCCURLStringFactory.JCCIcons(), JCCURLParameterFactory.JCCIcons());

        return new JCCResponse<>(new Gson().fromJson(JSONString, JCCJSONIcons.class));
    }

    /**
     * Shared failure path: onFailed runs before the indicator is hidden, both on the main thread.
     */
    private void failure(final Exception e) {
        this.handler.post(() -> {
            this.listener.onFailed(e);
            this.fragment.hideIndicator();
        });
    }
}
