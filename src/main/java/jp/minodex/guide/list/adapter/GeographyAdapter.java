package jp.minodex.guide.list.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import jp.minodex.core.container.BaseContainerFragment;
import jp.minodex.core.list.CoreAdapter;
import jp.minodex.core.net.HttpClient;
import jp.minodex.guide.R;
import jp.minodex.guide.fragment.GeographyFragment;
import jp.minodex.guide.fragment.PlaceMapFragment;
import jp.minodex.guide.list.item.GeographyItem;

/**
 * Adapter for the shelter area list. It loads the sections of areas at the URL on a worker thread;
 * a row with sub-areas opens their list, a row of shelters opens the place map of that area.
 */
public class GeographyAdapter extends CoreAdapter {

    /** A section of the area list JSON: its title and its rows. */
    private static class Section {
        String title;
        List<GeographyItem> items;
    }

    private Section[] sections;

    public GeographyAdapter(GeographyFragment fragment, String URLString) {
        super(fragment);
        fetch(URLString);
    }

    private void fetch(final String URLString) {
        if (URLString == null) {
            fetchFailure(new Exception("URLString is null."));
            return;
        }

        // The request blocks, so it runs on its own thread; the list is rebuilt on the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    sections = new Gson().fromJson(HttpClient.getString(URLString), Section[].class);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            search("");
                            ((GeographyFragment) fragment).presentSearchBar();
                        }
                    });
                } catch (Exception e) {
                    fetchFailure(e);
                }
            }
        }).start();
    }

    /**
     * Keeps the rows whose title contains the text, and the sections that still have rows. An
     * empty text shows every row. Call on the main thread.
     */
    public void search(String text) {
        dataSource.clear();

        if (sections != null) {
            for (Section section : sections) {
                List<GeographyItem> items = new ArrayList<GeographyItem>();
                for (GeographyItem item : section.items) {
                    if (item.getTitle().contains(text)) {
                        items.add(item);
                    }
                }

                if (items.size() > 0) {
                    dataSource.add(new Pair<String, List<GeographyItem>>(section.title, items));
                }
            }
        }

        notifyDataSetChanged();
    }

    /**++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
     * AmazingListViewを構成するのに必要な処理
     ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++*/
    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        TextView textView = (TextView) header;
        textView.setText(((String[]) getSections())[getSectionForPosition(position)]);
        textView.setTextColor(alpha << 24 | 0xFFFFFF);
    }

    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {
        GeographyItem item = (GeographyItem) getItem(position);
        if (convertView == null) {
            convertView = fragment.getActivity().getLayoutInflater().inflate(R.layout.table_cell_view_blue, null);
        }

        ((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());
        convertView.findViewById(R.id.description).setVisibility(View.GONE);

        // The position is read from the tag, which is rebound on every call.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedAtPosition((Integer) v.getTag());
            }
        });
        convertView.setTag(position);

        return convertView;
    }

    /**
     * Sub-areas open another area list, shelters the place map; both get the item and this list's
     * title as their back label.
     */
    private void selectedAtPosition(int position) {
        GeographyItem item = (GeographyItem) getItem(position);

        Bundle bundle = new Bundle();
        bundle.putParcelable("item", item);
        bundle.putString("navigation_back_text", ((GeographyFragment) fragment).getNavigationTitleText());

        Fragment next = item.isArea() ? new GeographyFragment() : new PlaceMapFragment();
        next.setArguments(bundle);

        BaseContainerFragment container = (BaseContainerFragment) fragment.getParentFragment();
        container.pushFragment(next, true);
    }
}
