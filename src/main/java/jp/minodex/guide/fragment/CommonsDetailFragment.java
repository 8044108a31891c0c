package jp.minodex.guide.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.fragment.CoreFragment;
import jp.minodex.core.json.commons.Commons;
import jp.minodex.core.list.AmazingListView;
import jp.minodex.guide.R;
import jp.minodex.guide.list.adapter.CommonsDetailAdapter;

/**
 * Detail of one alert (`commons`), titled with its detail title; the row holds its subtitle and body.
 */
public class CommonsDetailFragment extends CoreFragment {

    private Commons commons;
    private String navigationBackText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            commons = getArguments().getParcelable("commons");
            navigationBackText = getArguments().getString("navigation_back_text");
        }

        view = inflater.inflate(R.layout.commons_detail_fragment, null);

        setupNavigation(this, commons == null ? getString(R.string.commons_detail_initial_title_label) : commons.getDetail_title(), navigationBackText);

        CommonsDetailAdapter adapter = new CommonsDetailAdapter(this, commons);
        adapter.reloadData();

        AmazingListView listView = new AmazingListView(getActivity());
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.light_gray)));
        listView.setDividerHeight(1);
        listView.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.table_section_view_orange, listView, false));
        listView.setAdapter(adapter);

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.list_layout);
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return view;
    }

    /**
     * The navigation of a pushed commons screen: the title, a back button (a label of 6 or more
     * characters, or none, falls back to the generic one) and no right button.
     */
    static void setupNavigation(CoreFragment fragment, String titleText, String navigationBackText) {
        LinearLayout navigation = (LinearLayout) fragment.view.findViewById(R.id.navigation);

        fragment.navigationTitleText = titleText;
        TextView title = (TextView) navigation.findViewById(R.id.navigation_title).findViewById(R.id.title);
        title.setText(titleText);

        View leftButton = navigation.findViewById(R.id.left_button);
        ((ImageView) leftButton.findViewById(R.id.image)).setImageResource(R.drawable.navigation_back_indicator);
        TextView leftButtonText = (TextView) leftButton.findViewById(R.id.title);
        if (navigationBackText != null && navigationBackText.length() < 6) {
            leftButtonText.setText(navigationBackText);
        } else {
            leftButtonText.setText(fragment.getString(R.string.navigation_back_button_label));
        }
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppConfig.getInstance().getMainActivity().onBackPressed();
            }
        });

        navigation.findViewById(R.id.right_button).setVisibility(View.GONE);
    }
}
