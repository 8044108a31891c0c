/*
 * Shows, in one list, the items returned by a URL built from the category, prefecture and city
 * arguments, and pushes a detail screen for a tapped item. onCreateView reads the arguments before
 * it creates the adapter, and the adapter's constructor starts the download at once, so the three
 * fields must be set first. The download runs on a worker thread and the list contents are
 * replaced on the adapter's handler. A tap passes the item, with the same three arguments, to
 * CommonsDetailFragment through the parent container fragment.
 */
package jp.minodex.guide.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import jp.minodex.core.container.BaseContainerFragment;
import jp.minodex.core.fragment.CoreFragment;
import jp.minodex.core.json.commons.Commons;
import jp.minodex.core.list.AmazingListView;
import jp.minodex.core.list.CoreAdapter;
import jp.minodex.core.net.HttpClient;
import jp.minodex.core.net.URLStringFactory;
import jp.minodex.guide.R;
import jp.minodex.guide.list.item.CommonsMoreItem;

/**
 * The current alerts of a category (`category`, the weather warnings) in the other municipalities
 * of the prefecture (`prefecture`, `city` is the own one). A row opens its detail.
 */
public class CommonsOtherLocalFragment extends CoreFragment {

    /**
     * Set only from the arguments in onCreateView, and null when an argument is absent. All three
     * feed both the request URL and the detail screen's arguments.
     */
    private String category;
    private String prefecture;
    private String city;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String navigationBackText = null;
        if (getArguments() != null) {
            category = getArguments().getString("category");
            prefecture = getArguments().getString("prefecture");
            city = getArguments().getString("city");
            navigationBackText = getArguments().getString("navigation_back_text");
        }

        // Inflated without a parent, so the root's layout params from the XML are not applied; the
        // list is added into its list_layout child below.
        view = inflater.inflate(R.layout.commons_more_fragment, null);
        setupBackNavigation(getString(R.string.commons_other_local_initial_title_label), navigationBackText);

        // The list is built in code and rebuilt on every onCreateView, which also creates a new
        // adapter and so starts a new download.
        AmazingListView listView = new AmazingListView(getActivity());
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.light_gray)));
        listView.setDividerHeight(1);
        // Inflated against the list so its layout params apply. configurePinnedHeader later makes
        // this header fully transparent.
        listView.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.table_section_view_orange, listView, false));
        listView.setItemsCanFocus(true);
        listView.setAdapter(new OtherLocalAdapter());

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.list_layout);
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return view;
    }

    /** Loads the alerts on a worker thread into one section; none gives the no-data row. */
    private class OtherLocalAdapter extends CoreAdapter {

        OtherLocalAdapter() {
            super(CommonsOtherLocalFragment.this);

            // When the factory gives null, fetchFailure is called and no thread is started or
            // indicator shown.
            final String URLString = URLStringFactory.URLStringForCommonsOtherLocal(category, prefecture, city);
            if (URLString == null) {
                fetchFailure(new Exception("URLString is null."));
                return;
            }

            // The success callback below hides the indicator; on an exception the worker hands
            // over to fetchFailure instead.
            presentIndicator();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Both the blocking request and the JSON parsing run on the worker, and
                        // any exception from either goes to fetchFailure from this thread.
                        final Commons[] commonses = new Gson().fromJson(HttpClient.getString(URLString), Commons[].class);

                        // dataSource and notifyDataSetChanged are touched only inside this posted
                        // runnable, so they run on the handler's thread rather than on the worker.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideIndicator();

                                List<CommonsMoreItem> items = new ArrayList<CommonsMoreItem>();
                                for (Commons commons : commonses) {
                                    CommonsMoreItem item = new CommonsMoreItem();
                                    item.setCommons(commons);
                                    items.add(item);
                                }
                                // An item without commons is the no-data row.
                                if (items.isEmpty()) {
                                    items.add(new CommonsMoreItem());
                                }
                                // Clearing first makes the single section replace what was shown
                                // before instead of adding to it.
                                dataSource.clear();
                                // The section title is the literal text "null". It never shows
                                // readably, because configurePinnedHeader paints the pinned
                                // header's text and background transparent.
                                dataSource.add(new Pair<String, List<CommonsMoreItem>>("null", items));
                                notifyDataSetChanged();
                            }
                        });
                    } catch (Exception e) {
                        fetchFailure(e);
                    }
                }
            }).start();
        }

        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
            // Assumes the pinned header view, the root of table_section_view_orange, is a
            // TextView.
            TextView textView = (TextView) header;
            textView.setBackgroundColor(Color.TRANSPARENT);
            textView.setTextColor(Color.TRANSPARENT);
        }

        @Override
        public View getAmazingView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so each branch resets every visibility and the click listener.
            // Without setting the listener to null, a reused no-data row would still open an old
            // detail.
            final CommonsMoreItem item = (CommonsMoreItem) getItem(position);
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.table_cell_view_orange, null);
            }

            convertView.findViewById(R.id.content_view).setBackgroundColor(getResources().getColor(R.color.white));
            TextView title = (TextView) convertView.findViewById(R.id.title);
            TextView description = (TextView) convertView.findViewById(R.id.description);
            View indicator = convertView.findViewById(R.id.accessory_disclosure_indicator);

            if (item.getCommons() == null) {
                title.setText(getString(R.string.commons_no_data_title));
                description.setVisibility(View.GONE);
                indicator.setVisibility(View.GONE);
                convertView.setOnClickListener(null);
            } else {
                title.setText(item.getCommons().getPn_title());
                // The detail title names the municipality.
                description.setText(item.getCommons().getDetail_title());
                description.setVisibility(View.VISIBLE);
                indicator.setVisibility(View.VISIBLE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item is captured per call, so the listener opens the Commons bound
                        // when this row was last rendered.
                        presentDetail(item.getCommons());
                    }
                });
            }

            return convertView;
        }
    }

    /**
     * Forwards the same prefecture, city and category with the chosen Commons, and uses this
     * screen's current navigation title as the next screen's back label.
     */
    private void presentDetail(Commons commons) {
        Bundle bundle = new Bundle();
        bundle.putString("prefecture", prefecture);
        bundle.putString("city", city);
        bundle.putString("category", category);
        bundle.putParcelable("commons", commons);
        bundle.putString("navigation_back_text", getNavigationTitleText());

        CommonsDetailFragment fragment = new CommonsDetailFragment();
        fragment.setArguments(bundle);

        ((BaseContainerFragment) getParentFragment()).pushFragment(fragment, true);
    }
}
