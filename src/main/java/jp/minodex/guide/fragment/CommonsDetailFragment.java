/*
 * Reads an alert parcel and the back text from the arguments and titles the back navigation with
 * the alert's detail title. It shows a CommonsDetailAdapter built from that alert in an
 * AmazingListView made in code, with a pinned orange section header, and adds the list to
 * list_layout.
 */
package jp.minodex.guide.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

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

        // Without an alert argument, the title falls back to the initial detail label; the adapter
        // still receives the null alert.
        setupBackNavigation(commons == null ? getString(R.string.commons_detail_initial_title_label) : commons.getDetail_title(), navigationBackText);

        CommonsDetailAdapter adapter = new CommonsDetailAdapter(this, commons);
        // The adapter's data is loaded before it is attached to the list.
        adapter.reloadData();

        AmazingListView listView = new AmazingListView(getActivity());
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.light_gray)));
        listView.setDividerHeight(1);
        // The pinned header is inflated against the list for its layout params but is not attached
        // to it.
        listView.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.table_section_view_orange, listView, false));
        listView.setAdapter(adapter);

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.list_layout);
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return view;
    }

}
