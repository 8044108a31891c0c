/*
 * Inflates browser_fragment, reads the URL and navigation texts from the arguments and sets up the
 * back navigation. It then builds a WebView in code, adds it to web_layout and loads the URL. A
 * WebViewClient drives the spinner, showing it when a page that is not a file URL starts and
 * hiding it when any page finishes or fails. setupNavigation and setupWebView are protected steps
 * that onCreateView calls in that order.
 */
package jp.minodex.guide.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import jp.minodex.core.fragment.CoreFragment;
import jp.minodex.core.view.ActivityIndicatorView;
import jp.minodex.guide.R;

/**
 * A web page in a WebView under the navigation bar. Arguments: url_string, navigation_title_text
 * and navigation_back_text. Back goes through the main activity's back handling.
 */
public class BrowserFragment extends CoreFragment {

    /** WebView */
    protected WebView webView;

    /** URLの文字列 */
    protected String URLString;

    /** NavigationのBack文字列 */
    protected String navigationBackText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.browser_fragment, null);

        // The title is empty when there are no arguments. With arguments, a missing key gives null
        // from Bundle.getString.
        navigationTitleText = "";
        if (getArguments() != null) {
            URLString = getArguments().getString("url_string");
            navigationTitleText = getArguments().getString("navigation_title_text");
            navigationBackText = getArguments().getString("navigation_back_text");
        }

        setupNavigation();
        setupWebView();

        return view;
    }

    /**
     * Navigationをセットアップする
     */
    protected void setupNavigation() {
        setupBackNavigation(navigationTitleText, navigationBackText);
    }

    /**
     * Web画面をセットアップする
     */
    protected void setupWebView() {
        final ActivityIndicatorView activityIndicatorView = (ActivityIndicatorView) view.findViewById(R.id.activity_indicator_view);

        webView = new WebView(getActivity());
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // JavaScript and DOM storage are enabled for script-driven pages, and the wide viewport
        // with overview mode fits the page to the screen width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Tests only the prefix, so any URL beginning with "file" skips the spinner.
                if (activityIndicatorView != null && !url.startsWith("file")) {
                    activityIndicatorView.start();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (activityIndicatorView != null) {
                    activityIndicatorView.stop();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Errors also hide the spinner, so a failed load does not leave it visible.
                if (activityIndicatorView != null) {
                    activityIndicatorView.stop();
                }
            }
        });

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.web_layout);
        layout.addView(webView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // Loads only after the client is set, so the first onPageStarted reaches the spinner
        // handling.
        webView.loadUrl(URLString);
    }
}
