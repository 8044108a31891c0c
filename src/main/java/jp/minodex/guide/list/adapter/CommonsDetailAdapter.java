/*
 * Shows one notice as a single list row with its subtitle and body, under a section titled with
 * the notice's detail title. The section header is always drawn hidden. The list is built only
 * when reloadData() is called.
 */
package jp.minodex.guide.list.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.minodex.core.json.commons.Commons;
import jp.minodex.core.list.CoreAdapter;
import jp.minodex.guide.R;
import jp.minodex.guide.list.item.CommonsDetailItem;

public class CommonsDetailAdapter extends CoreAdapter {

    /**
     * This stays null with the one-argument constructor, and then generateDataSource leaves the
     * list empty.
     */
    private Commons commons;

    // コンストラクター
    public CommonsDetailAdapter(Fragment fragment) {
        super(fragment);
    }

    /**
     * The constructor only stores the notice; the caller must call reloadData before any row
     * appears.
     */
    public CommonsDetailAdapter(Fragment fragment, Commons commons) {
        this(fragment);
        this.commons = commons;
    }

    public void reloadData() {
        generateDataSource();
        notifyDataSetChanged();
    }

    private void generateDataSource() {
        dataSource.clear();

        if (commons != null) {
            try {
                List<CommonsDetailItem> commonsDetailItemList = new ArrayList<CommonsDetailItem>();

                CommonsDetailItem commonsDetailItem = new CommonsDetailItem();
                commonsDetailItem.setCommons(commons);
                commonsDetailItemList.add(commonsDetailItem);

                // The section is titled with the notice's detail title, but configurePinnedHeader
                // hides every header in this adapter.
                Pair<String, List<CommonsDetailItem>> _pair = new Pair<String, List<CommonsDetailItem>>(commons.getDetail_title(), commonsDetailItemList);
                dataSource.add(_pair);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
     * AmazingListViewを構成するのに必要な処理
     ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++*/
    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        // The header ignores position and alpha and is always fully transparent.
        TextView textView = (TextView) header;
        textView.setBackgroundColor(Color.TRANSPARENT);
        textView.setTextColor(Color.TRANSPARENT);
    }

    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {
        CommonsDetailItem commonsDetailItem = (CommonsDetailItem) getItem(position);
        if (convertView == null) {
            convertView = fragment.getActivity().getLayoutInflater().inflate(R.layout.table_cell_view_orange, null);
        }

        View _view = convertView.findViewById(R.id.content_view);
        // The background is set to white on every bind, so recycled views cannot keep a different
        // background.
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
        // 詳細画面ではDisclosureIndicatorは表示しない
        ImageView _image = (ImageView) convertView.findViewById(R.id.accessory_disclosure_indicator);
        // The arrow stays hidden because selectedAtPosition takes no action, so a tap changes
        // nothing on screen.
        _image.setVisibility(View.GONE);

        if (commonsDetailItem != null) {
            _title.setText(commonsDetailItem.getCommons().getDetail_subtitle());
            _description.setText(commonsDetailItem.getCommons().getDetail_body());
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedAtPosition((Integer) v.getTag());
            }
        });

        // The tag holds the current position for the click listener, the same way as in the other
        // adapters.
        convertView.setTag(position);

        return convertView;
    }

    private void selectedAtPosition(int position) {
    }
}
