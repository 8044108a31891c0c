/*
 * Lists past notices of one category for a prefecture and city passed in by the caller. The
 * four-argument constructor starts fetch(), which downloads a JSON array of notices on a new
 * thread, parses it and posts the rebuild through the handler. An empty result becomes one
 * placeholder row with no notice. Tapping a row that has a notice pushes the detail screen with
 * that notice.
 */
package jp.minodex.guide.list.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import jp.minodex.core.application.AppUtil;
import jp.minodex.core.container.BaseContainerFragment;
import jp.minodex.core.json.commons.Commons;
import jp.minodex.core.list.CoreAdapter;
import jp.minodex.core.net.HttpClient;
import jp.minodex.core.net.URLStringFactory;
import jp.minodex.guide.R;
import jp.minodex.guide.fragment.CommonsDetailFragment;
import jp.minodex.guide.fragment.CommonsMoreFragment;
import jp.minodex.guide.list.item.CommonsMoreItem;

public class CommonsMoreAdapter extends CoreAdapter {

    /**
     * This is null until a response is parsed; a rebuild before then throws inside
     * generateDataSource's try, leaving the list empty.
     */
    private Commons[] moreResponse;
    private String category;
    private String prefecture;
    private String city;

    public CommonsMoreAdapter(Fragment fragment) {
        super(fragment);
    }

    public CommonsMoreAdapter(Fragment fragment, String category, String prefecture, String city) {
        this(fragment);
        this.category = category;
        this.prefecture = prefecture;
        this.city = city;
        // Only this constructor fetches; the one-argument constructor leaves every field null and
        // starts nothing.
        fetch();
    }

    private void fetch() {
        // All three values are required; if any is null, nothing happens and no indicator is
        // shown.
        if (category != null && prefecture != null && city != null) {
            ((CommonsMoreFragment) fragment).presentIndicator();

            try {
                // A null URL becomes a failure before any thread is started.
                final String URLString = URLStringFactory.URLStringForCommonsIndex(category, prefecture, city, 1);
                if (URLString == null) {
                    fetchFailure(new Exception("URLString is null."));
                    return;
                }
                Log.e(AppUtil.getTag(), URLString);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String response = HttpClient.getString(URLString);
                            fetchSuccess(response);
                        } catch (Exception e) {
                            // Here fetchFailure is called directly on the download thread and not
                            // posted through the handler, unlike the success path.
                            fetchFailure(e);
                        }
                    }
                }).start();

            } catch (Exception e) {
                fetchFailure(e);
            }
        }
    }

    private void fetchSuccess(String response) {
        try {
            Gson mGson = new Gson();
            // The response must be a top-level JSON array of notices. A parse error goes to
            // fetchFailure on this same thread.
            moreResponse = mGson.fromJson(response, Commons[].class);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((CommonsMoreFragment) fragment).hideIndicator();
                    reloadData();
                }
            });

        } catch (Exception e) {
            fetchFailure(e);
        }
    }

    public void reloadData() {
        generateDataSource();
        notifyDataSetChanged();
    }

    private void generateDataSource() {
        dataSource.clear();

        try {
            // A zero-length array gives one placeholder row whose commons stays null, and
            // getAmazingView draws that row as "no data".
            if (moreResponse.length == 0) {
                // データが無いので「データがありません」と出す
                List<CommonsMoreItem> commonsMoreItemList = new ArrayList<CommonsMoreItem>();

                CommonsMoreItem commonsMoreItem = new CommonsMoreItem();
                commonsMoreItemList.add(commonsMoreItem);

                // Both branches use the "null" title, and configurePinnedHeader hides headers here
                // in any case.
                Pair<String, List<CommonsMoreItem>> _pair = new Pair<String, List<CommonsMoreItem>>("null", commonsMoreItemList);
                dataSource.add(_pair);
            } else {
                List<CommonsMoreItem> commonsMoreItemList = new ArrayList<CommonsMoreItem>();

                for (Commons _commons : moreResponse) {
                    CommonsMoreItem commonsMoreItem = new CommonsMoreItem();
                    commonsMoreItem.setCommons(_commons);

                    commonsMoreItemList.add(commonsMoreItem);
                }

                // Example: 3 notices give one section of 3 rows in response order.
                Pair<String, List<CommonsMoreItem>> _pair = new Pair<String, List<CommonsMoreItem>>("null", commonsMoreItemList);
                dataSource.add(_pair);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
     * AmazingListViewを構成するのに必要な処理
     ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++*/
    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        TextView textView = (TextView) header;
        // The header is always fully transparent, whatever the position and alpha.
        textView.setBackgroundColor(Color.TRANSPARENT);
        textView.setTextColor(Color.TRANSPARENT);
    }

    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {
        CommonsMoreItem _item = (CommonsMoreItem) getItem(position);
        if (convertView == null) {
            convertView = fragment.getActivity().getLayoutInflater().inflate(R.layout.table_cell_view_orange, null);
        }

        View _view = convertView.findViewById(R.id.content_view);
        _view.setBackgroundColor(fragment.getResources().getColor(R.color.white));

        TextView _title = (TextView) convertView.findViewById(R.id.title);
        _title.setTypeface(Typeface.DEFAULT_BOLD);
        _title.setTextSize(16);
        _title.setGravity(Gravity.LEFT);
        _title.setVisibility(View.VISIBLE);

        TextView _description = (TextView) convertView.findViewById(R.id.description);
        _description.setTypeface(Typeface.DEFAULT);
        _description.setTextSize(14);
        _description.setGravity(Gravity.LEFT);
        _description.setVisibility(View.VISIBLE);

        ImageView _image = (ImageView) convertView.findViewById(R.id.accessory_disclosure_indicator);
        _image.setVisibility(View.VISIBLE);

        if (_item != null) {
            // A row without a notice is the empty-result placeholder.
            if (_item.getCommons() != null) {
                _title.setText(_item.getCommons().getPn_title());
                _description.setText(_item.getCommons().getPn_body());

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedAtPosition((Integer) v.getTag());
                    }
                });
            } else {
                _title.setText(fragment.getString(R.string.commons_no_data_title));
                _description.setVisibility(View.GONE);
                _image.setVisibility(View.GONE);
                // The listener is cleared because a recycled view could still hold one from a real
                // row, and a tap would then open a detail screen for the placeholder.
                convertView.setOnClickListener(null);
            }
        }

        // The click listener reads this position from the tag when the tap happens.
        convertView.setTag(position);

        return convertView;
    }

    /**
     * Only rows that have a notice get a listener, so _item.getCommons() is non-null here. Unlike
     * the main list, no category is put into the Bundle.
     */
    private void selectedAtPosition(int position) {
        CommonsMoreItem _item = (CommonsMoreItem) getItem(position);

        Bundle bundle = new Bundle();
        bundle.putString("prefecture", prefecture);
        bundle.putString("city", city);
        bundle.putParcelable("commons", _item.getCommons());
        bundle.putString("navigation_back_text", ((CommonsMoreFragment) fragment).getNavigationTitleText());

        CommonsDetailFragment _fragment = new CommonsDetailFragment();
        _fragment.setArguments(bundle);

        // The new screen is pushed onto the parent container, which must be a
        // BaseContainerFragment.
        BaseContainerFragment container = (BaseContainerFragment) fragment.getParentFragment();
        container.pushFragment(_fragment, true);
    }
}
