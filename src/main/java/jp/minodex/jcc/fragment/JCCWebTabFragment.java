/*
 * Shows one web page in the fragment with an optional top bar, taking the page address, bar title
 * and bar visibility from the fragment arguments in onCreateView. Control then runs through
 * setupNavigation, which wires a reload button and an open-in-browser button, and setupWebView,
 * which builds a WebView with a client that drives the loading indicator and asks the user about
 * certificate errors. URLString is shared by the first load, the reload button and the browser
 * button, so all three use the argument address, not the page currently shown.
 */
package jp.minodex.jcc.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import icepick.Icicle;

import jp.minodex.core.view.ActivityIndicatorView;
import jp.jcdata.tvm1.R;

public class JCCWebTabFragment extends JCCBaseFragment {

    // icepickで自動生成される保持情報
    @Icicle public String URLString;
    /**
     * Boxed, but onCreateView assigns it before setupNavigation unboxes it, so it is not null
     * there.
     */
    @Icicle public Boolean canDisplayNavigation;
    /**
     * Read by the client at each page start; tapping a file link sets it false, and it stays false
     * until a non-file link is tapped.
     */
    @Icicle public Boolean canDisplayProgress;

    /**
     * Assigned in setupWebView, which runs after setupNavigation, so the reload listener reads it
     * only when clicked.
     */
    protected WebView webView;

    /**
     * 特に引数から受け取るべきものがなし
     */
    public static JCCWebTabFragment newInstance() {
        // No arguments are attached here; without url_string set through setArguments, URLString
        // stays unset and nothing valid loads.
        JCCWebTabFragment fragment = new JCCWebTabFragment();
        return fragment;
    }

    // 初期化処理
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    // ビューの生成
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // レイアウトの指定
        view = inflater.inflate(R.layout.browser_fragment, null);

        // URLを保持
        canDisplayNavigation = true;
        if (getArguments() != null) {
            URLString = getArguments().getString("url_string");
            navigationTitleText = getArguments().getString("navigation_title_text");
            // A missing key yields true, so the bar shows unless the caller passes false.
            canDisplayNavigation = getArguments().getBoolean("can_display_navigation", true);
        }
        // Reset on each view creation so the first load of a new view shows the indicator.
        canDisplayProgress = true;

        // ナビゲーションをセットアップ
        this.setupNavigation();

        // ウェブを表示
        this.setupWebView();

        return view;
    }

    // 表示直前
    @Override
    public void onResume() {
        super.onResume();
    }

    // ナビゲーションをセットアップ
    protected void setupNavigation() {
        // ナビゲーションを取得
        LinearLayout navigation = (LinearLayout)view.findViewById(R.id.navigation);

        // ナビゲーション非表示
        if (!canDisplayNavigation) {
            // No button listeners are set when the bar is hidden.
            navigation.setVisibility(View.GONE);
        }
        // ナビゲーションが必要なら
        else {
            // タイトルを変更
            View navigationTitle = navigation.findViewById(R.id.navigation_title);
            TextView title = (TextView)navigationTitle.findViewById(R.id.title);
            title.setText(navigationTitleText);

            // 左ボタンをリロードボタンとして設定
            View leftButton = navigation.findViewById(R.id.left_button);
            ImageView leftButtonImage = (ImageView)leftButton.findViewById(R.id.image);
            leftButtonImage.setImageResource(R.drawable.jcc_web_tab_refresh);

            leftButton.setOnClickListener(clickedView -> {
                // Loads the argument address again, so after following links this returns to the
                // starting page rather than refreshing the current one.
                webView.loadUrl(URLString);
            });

            // 「ブラウザでひらく」ボタンを設定
            LinearLayout rightButton = (LinearLayout)navigation.findViewById(R.id.right_button);

            // The icon is decoded and added as a new ImageView inside the button container, and
            // the container's text label is hidden so only the icon shows.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.jcc_browser_action);

            ImageView rightButtonImage = new ImageView(getActivity());
            rightButtonImage.setImageBitmap(bitmap);
            rightButton.addView(rightButtonImage);
            TextView rightButtonText = (TextView)rightButton.findViewById(R.id.title);
            rightButtonText.setVisibility(View.GONE);

            rightButton.setOnClickListener(clickedView -> {
                // Hands the argument address to whatever app handles ACTION_VIEW for it; if none
                // does, startActivity throws ActivityNotFoundException.
                Uri uri = Uri.parse(URLString);
                Intent it  = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            });
        }
    }

    // ウェブをセットアップ
    protected void setupWebView() {
        // ロード中オーバーレイ
        final ActivityIndicatorView activityIndicatorView =
                (ActivityIndicatorView)view.findViewById(R.id.activity_indicator_view);

        // WebViewClient生成
        WebViewClient webViewClient = new WebViewClient() {
            // リンクのタップ時
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                canDisplayProgress = !url.startsWith("file");
                // Returning false lets this WebView load the link itself instead of handing it to
                // another app.
                return false;
            }

            // ページ読み込み開始時
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The null check covers layouts without the indicator view.
                if (canDisplayProgress && (activityIndicatorView != null)) {
                    activityIndicatorView.start();
                }
            }

            // ページ読み込み終了時
            public void onPageFinished(WebView view, String url) {
                // Stopped even when it was never started because progress display was off.
                if (activityIndicatorView != null) {
                    activityIndicatorView.stop();
                }
            }

            // ページ読み込みにエラーが発生した場合
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                if (activityIndicatorView != null) {
                    activityIndicatorView.stop();
                }
            }

            // 階層が進んだ時
            public void doUpdateVisitedHistory(WebView view, String url,
                                               boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
            }

            // SSLエラーが発生した場合
            public void onReceivedSslError(WebView view,
                                           final SslErrorHandler handler, SslError error) {
                // 開くかどうかダイアログで確認する
                AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
                // The load waits for one of the handler calls below: proceed continues to the page
                // and cancel abandons it.
                ad.setMessage("SSL証明書が正しくないページです。"
                        + "開いてもよろしいですか？");
                ad.setPositiveButton("はい", (dialogInterface, which) -> {
                    handler.proceed();
                });
                ad.setNegativeButton("いいえ", (dialogInterface, which) -> {
                    handler.cancel();
                });
                // バックボタンでこのダイアログをキャンセルした場合の処理
                ad.setOnKeyListener((dialogInterface, keyCode, event) -> {
                    // Back is matched on ACTION_UP only, so the handler is cancelled once per
                    // press; returning true consumes the key.
                    if (event.getAction() == KeyEvent.ACTION_UP
                            && keyCode == KeyEvent.KEYCODE_BACK) {
                        handler.cancel();
                        dialogInterface.dismiss();
                        return true;
                    }
                    return false;
                });
                AlertDialog dialog = ad.create();
                dialog.show();
            }
        };

        // WebView生成
        webView = new WebView(getActivity());

        // WebViewの設定を行う
        // ページ全体を画面幅に合わせて表示
        webView.getSettings().setLoadWithOverviewMode(true);
        // With overview mode set, this lays the page out at its wide viewport width and zooms out
        // to fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        // JavaScriptを有効
        webView.getSettings().setJavaScriptEnabled(true);
        // DOMストレージを有効
        webView.getSettings().setDomStorageEnabled(true);
        // データベースストレージを有効
        webView.getSettings().setDatabaseEnabled(true);
        // アプリケーションキャッシュを無効
        webView.getSettings().setAppCacheEnabled(false);
        // プラグインを有効
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // 標準WebView組み込みズーム機能を有効にする
        webView.getSettings().setBuiltInZoomControls(true);
        // 背景色を透明に設定
        webView.setBackgroundColor(Color.TRANSPARENT);

        // WebViewClientを設定
        webView.setWebViewClient(webViewClient);

        // WebViewをレイアウトに追加
        LinearLayout layout = (LinearLayout)view.findViewById(R.id.web_layout);
        // Width fills the container and height wraps the page content.
        layout.addView(webView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // WebViewでブラウザを開く
        webView.loadUrl(URLString);

    }
}
