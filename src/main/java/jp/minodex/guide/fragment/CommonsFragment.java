/*
 * Builds the navigation and the radio group once in onCreateView. Each onResume then either
 * creates a new CommonsAdapter, registers it for location updates and shows it in a new list, or
 * shows the offline view. onPause unregisters the current adapter. A change of radio selection
 * makes the adapter rebuild its rows, and getCheckedRadioButtonId lets other code read the
 * selection.
 */
package jp.minodex.guide.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.fragment.CoreFragment;
import jp.minodex.core.list.AmazingListView;
import jp.minodex.core.sensor.CoreLocationManager;
import jp.minodex.guide.R;
import jp.minodex.guide.list.adapter.CommonsAdapter;

/**
 * Alerts tab screen: the commons index of the current place, with radio buttons choosing the
 * L-alert or the weather categories. The adapter refetches on location updates while this screen
 * is shown.
 */
public class CommonsFragment extends CoreFragment {

    private RadioGroup radioGroup;
    private CommonsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.commons_fragment, null);

        setupNavigation();

        // Switching the tab only rebuilds the rows from the index already loaded.
        radioGroup = (RadioGroup) view.findViewById(R.id.commons_radio_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The adapter is null until the first online resume, so switching before then does
                // nothing.
                if (adapter != null) {
                    adapter.reloadData();
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sent on every resume, not only when the view is first created.
        AppUtil.gaiSend(getActivity(), "防災情報");

        // ネットワークに接続されている場合はList、未接続の場合はオフライン状態とする
        if (AppConfig.getInstance().getMainActivity() != null && AppConfig.getInstance().getMainActivity().isNetworkConnected()) {
            setupList();
        } else {
            setupOffline();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (adapter != null) {
            // Pairs with the registration in setupList. The adapter field holds the latest
            // adapter, so each registered adapter is removed at the next pause.
            CoreLocationManager.getInstance().removeUpdateListener(adapter);
        }
    }

    private void setupNavigation() {
        LinearLayout navigation = (LinearLayout) view.findViewById(R.id.navigation);

        navigationTitleText = getString(R.string.commons_initial_title_label);
        TextView title = (TextView) navigation.findViewById(R.id.navigation_title).findViewById(R.id.title);
        title.setText(navigationTitleText);

        // Neither navigation button is used on this screen.
        navigation.findViewById(R.id.left_button).setVisibility(View.GONE);
        navigation.findViewById(R.id.right_button).setVisibility(View.GONE);
    }

    /**
     * A new adapter fetches the index for the current place; the list of an earlier resume is
     * replaced.
     */
    private void setupList() {
        adapter = new CommonsAdapter(this);
        // Registered before the list is built. onPause removes it, and the next online resume
        // registers a new adapter.
        CoreLocationManager.getInstance().addUpdateListener(adapter);

        AmazingListView listView = new AmazingListView(getActivity());
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.light_gray)));
        listView.setDividerHeight(1);
        listView.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.table_section_view_orange, listView, false));
        // Lets focusable views inside the rows take focus and clicks.
        listView.setItemsCanFocus(true);
        listView.setAdapter(adapter);

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.list_layout);
        // Without this, each resume would add another list below the old one.
        layout.removeAllViews();
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setupOffline() {
        super.setupOffline();

        // The offline view has its own navigation bar.
        TextView title = (TextView) offline.findViewById(R.id.navigation).findViewById(R.id.navigation_title).findViewById(R.id.title);
        title.setText(getString(R.string.commons_initial_title_label));
    }

    /**
     * radioGroup is set in onCreateView, so this works only after the view exists. It returns −1
     * when nothing is checked.
     */
    public int getCheckedRadioButtonId() {
        return radioGroup.getCheckedRadioButtonId();
    }
}
