/*
 * Shows a list of tweets from TwitterAdapter under a navigation bar that has only a title.
 * onCreateView inflates the view, moves focus to the root on touch and builds the navigation. Each
 * onResume reports the screen to analytics. It then builds the list once when the main activity
 * reports a network connection, and switches to the offline display otherwise.
 */
package jp.minodex.guide.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.fragment.CoreFragment;
import jp.minodex.core.list.AmazingListView;
import jp.minodex.guide.R;
import jp.minodex.guide.list.adapter.TwitterAdapter;

public class TwitterFragment extends CoreFragment {

    private AmazingListView listView;
    private TwitterAdapter adapter;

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
        view = inflater.inflate(R.layout.twitter_fragment, null);

        // タッチされたらView自身にフォーカスを移す
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching anywhere moves focus to the root view. Returning false lets the touch
                // go on to other handlers.
                view.requestFocus();
                return false;
            }
        });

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
        // The analytics report and the network check run on every resume, not only on the first.
        super.onResume();

        // GAIにレポートを送る
        AppUtil.gaiSend(getActivity(), "Twitter");

        // ネットワークに接続されている場合はList、未接続の場合はオフライン状態とする
        if (AppConfig.getInstance().getMainActivity() != null && AppConfig.getInstance().getMainActivity().isNetworkConnected()) {
            // 表示をリストにする (once per view; a resume that keeps the view keeps its list)
            if (((LinearLayout) view.findViewById(R.id.list_layout)).getChildCount() == 0) setupList();

        } else {
            // 表示をオフラインにする
            setupOffline();
        }
    }

    // Private Function -----------------------------------------------------

    /**
     * Navigationをセットアップする
     */
    private void setupNavigation() {

        // Navigationを取得する
        LinearLayout navigation = (LinearLayout)view.findViewById(R.id.navigation);

        //
        // Titleをセットアップする
        //
        View navigationTitle = navigation.findViewById(R.id.navigation_title);
        navigationTitleText = getString(R.string.twitter_initial_title_label);
        TextView title = (TextView)navigationTitle.findViewById(R.id.title);
        title.setText(navigationTitleText);

        //
        // Backボタンは使わないので非表示にする
        //
        View leftButton = navigation.findViewById(R.id.left_button);
        // Both side buttons are hidden, so only the title is shown.
        leftButton.setVisibility(View.GONE);

        //
        // Rightボタンは使わないので非表示にする
        //
        View rightButton = navigation.findViewById(R.id.right_button);
        rightButton.setVisibility(View.GONE);

    }

    /**
     * Twitterのリストを構築して表示する
     */
    public void setupList() {

        // Listに割り当てるAdapterを作る
        adapter = new TwitterAdapter(this);

        // Dividerを設定する
        ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.light_gray));

        // リストを構築する
        listView = new AmazingListView(getActivity());
        // The divider is a 1 px light gray line.
        listView.setDivider(divider);
        listView.setDividerHeight(1);
        // The pinned header is inflated with the list as its parent for layout parameters, but it
        // is not attached to the list.
        listView.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.table_section_view_blue, listView, false));
        listView.setItemsCanFocus(true);
        listView.setAdapter(adapter);

        // LayoutにListをセットする
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.list_layout);
        // Once added, the list makes list_layout non-empty, which onResume checks before calling
        // setupList again.
        layout.addView(listView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * オフラインの時の表示を設定する
     */
    @Override
    public void setupOffline() {
        // After the base offline setup, the offline view's navigation title is set to the Twitter
        // title.
        super.setupOffline();

        //
        // タイトルを切り替える
        //
        View navigationView = offline.findViewById(R.id.navigation);
        View navigationTitleView = navigationView.findViewById(R.id.navigation_title);
        TextView title = (TextView)navigationTitleView.findViewById(R.id.title);
        title.setText(getString(R.string.twitter_initial_title_label));
    }
}
