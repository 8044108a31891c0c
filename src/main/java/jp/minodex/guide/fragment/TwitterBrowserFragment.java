/*
 * Shows a web page in an embedded WebView below a navigation bar, taking the URL, title and
 * back-label text from the fragment arguments. onCreateView stores the arguments and builds the
 * navigation. onResume builds and loads the WebView only while the web layout is empty, so a
 * resume that keeps the view also keeps its page. Inside the WebViewClient,
 * shouldOverrideUrlLoading sets canDisplayProgress and onPageStarted reads it to hide the loading
 * indicator for file URLs. The first URL that is finished or added to history is kept in
 * firstLoadedURLString.
 */
package jp.minodex.guide.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.view.ActivityIndicatorView;
import jp.minodex.guide.R;

/**
 * Twitterブラウザモジュール
 */
public class TwitterBrowserFragment extends BrowserFragment {

    // Protected Property ---------------------------------------------------

    /** WebView */
    protected WebView webView;

    // Private Property -----------------------------------------------------

    /** URLの文字列 */
    private String URLString;

    /** NavigationのBack文字列 */
    private String navigationBackText;

    /** 最初に読み込みが発生したURL文字列 */
    private String firstLoadedURLString;

    /** ローディングフラグ */
    private Boolean canDisplayProgress;

    // ライフサイクル -------------------------------------------------------

    /**
     * Fragmentのライフサイクル:onCreate
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Fragmentの読み込み
     *
     * @param inflater inflater
     * @param container ViewGroup
     * @param savedInstanceState savedInstanceState
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Viewを読み込む
        view = inflater.inflate(R.layout.browser_fragment, null);

        //
        // FragmentInstance生成時に渡されたArgumentを読み込む
        //
        if (getArguments() == null) {
            // With no arguments only the title is set, to an empty string, and URLString and the
            // back text stay null.
            navigationTitleText = "";
        } else {
            URLString = getArguments().getString("url_string");
            navigationTitleText = getArguments().getString("navigation_title_text");
            navigationBackText = getArguments().getString("navigation_back_text");
        }

        // ローディングフラグをONにする
        canDisplayProgress = true;

        //
        // Navigationコントロールをセットアップする
        //
        setupNavigation();

        // Viewを返す
        return view;
    }

    /**
     * Fragmentのライフサイクル:onResume
     */
    @Override
    public void onResume() {
        super.onResume();

        // WebViewをセットアップする (once per view; a resume that keeps the view keeps its page)
        if (((LinearLayout) view.findViewById(R.id.web_layout)).getChildCount() == 0) setupWebView();
    }

    // Protected Function ---------------------------------------------------

    /**
     * Navigationをセットアップする
     */
    @Override
    protected void setupNavigation() {

        // Navigationを取得する
        LinearLayout navigation = (LinearLayout)view.findViewById(R.id.navigation);

        //
        // Titleをセットアップする
        //
        View navigationTitle = navigation.findViewById(R.id.navigation_title);
        TextView title = (TextView)navigationTitle.findViewById(R.id.title);
        title.setText(navigationTitleText);

        //
        // Backボタンをセットアップする
        //
        View leftButton = navigation.findViewById(R.id.left_button);
        ImageView leftButtonImage = (ImageView)leftButton.findViewById(R.id.image);
        leftButtonImage.setImageResource(R.drawable.navigation_back_indicator);
        TextView leftButtonText = (TextView)leftButton.findViewById(R.id.title);
        // A back label shorter than 6 characters is shown as given, so a 5-character label is used
        // and a 6-character one is not. A null or longer label falls back to the default back
        // label.
        if (navigationBackText != null && navigationBackText.length() < 6) {
            leftButtonText.setText(navigationBackText);
        } else {
            leftButtonText.setText(getString(R.string.navigation_back_button_label));
        }
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back goes through the main activity's back handling.
                AppConfig.getInstance().getMainActivity().onBackPressed();
            }
        });

        //
        // Rightボタンはいらないので非表示にする
        //
        View rightButton = navigation.findViewById(R.id.right_button);
        rightButton.setVisibility(View.GONE);
    }

    /**
     * Web画面をセットアップする
     */
    @Override
    protected void setupWebView() {

        // ActivityIndicator(Loading表示)を取得する
        final ActivityIndicatorView activityIndicatorView = (ActivityIndicatorView)view.findViewById(R.id.activity_indicator_view);

        //
        // WebViewClientを作る
        //
        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // ファイルを読み込むときはローディングを表示しない
                canDisplayProgress = !url.startsWith("file");

                // trueなら表示を許可しない
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The indicator starts only when the flag allows it, while onPageFinished and
                // onReceivedError stop it whenever the view exists.
                if (canDisplayProgress) {
                    // ActivityIndicationを開始する
                    if (activityIndicatorView != null) {
                        activityIndicatorView.start();
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // 読み込み終了時に最初にロードしたURLがnullである場合最初にロードされたURLを保存する
                if (firstLoadedURLString == null) {
                    // Only the first URL is kept, so later page loads leave the value unchanged.
                    firstLoadedURLString = url;
                }

                // ActivityIndicationを終了する
                if (activityIndicatorView != null) {
                    activityIndicatorView.stop();
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // ActivityIndicationを終了する
                if (activityIndicatorView != null) {
                    activityIndicatorView.stop();
                }
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {

                // 最初にロードしたURLが未設定で、指定URLと異なるURLが履歴に追加されたときはそれを保存する
                if (!url.equals(URLString) && !isReload && firstLoadedURLString == null) {
                    firstLoadedURLString = url;
                }

                super.doUpdateVisitedHistory(view, url, isReload);
            }

        };

        //
        // WebViewを構築する
        //
        webView = new WebView(getActivity());
        // The wide viewport with overview mode fits the page width to the screen. JavaScript, DOM
        // storage and database are enabled, and the app cache is disabled.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(webViewClient);

        // WebViewを追加する
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.web_layout);
        // Once added, the WebView makes web_layout non-empty, which is what onResume checks before
        // calling setupWebView again.
        layout.addView(webView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // URLをWebViewに読み込む
        webView.loadUrl(URLString);
    }
}
