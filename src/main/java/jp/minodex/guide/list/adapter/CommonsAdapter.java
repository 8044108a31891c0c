/*
 * Builds the sectioned list of public notices for the user's current area. Construction and each
 * location update start fetch(), which reverse-geocodes the position into a prefecture and city,
 * downloads the index for that place on a new thread and parses it into indexResponse. The rebuild
 * and the fragment's UI calls are posted back through the adapter's handler. generateDataSource()
 * turns the parsed index into (section title, rows) pairs for the selected tab, getAmazingView()
 * styles each row by its type, and a tap opens a detail, history or browser screen with the stored
 * prefecture and city.
 */
package jp.minodex.guide.list.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.container.BaseContainerFragment;
import jp.minodex.core.fragment.CoreFragment;
import jp.minodex.core.json.commons.Commons;
import jp.minodex.core.json.commons.IndexResponse;
import jp.minodex.core.list.CoreAdapter;
import jp.minodex.core.net.HttpClient;
import jp.minodex.core.net.ReverseGeocoder;
import jp.minodex.core.net.URLStringFactory;
import jp.minodex.core.sensor.CoreLocationInterface;
import jp.minodex.guide.R;
import jp.minodex.guide.fragment.BrowserFragment;
import jp.minodex.guide.fragment.CommonsDetailFragment;
import jp.minodex.guide.fragment.CommonsFragment;
import jp.minodex.guide.fragment.CommonsMoreFragment;
import jp.minodex.guide.fragment.CommonsOtherLocalFragment;
import jp.minodex.guide.list.item.CommonsItem;

public class CommonsAdapter extends CoreAdapter implements CoreLocationInterface.CoreLocationUpdateListener {

    /**
     * Written on the download thread by fetchSuccess and read by generateDataSource; it stays null
     * until the first successful parse, and a rebuild before then throws inside
     * generateDataSource's try, leaving the list empty.
     */
    private IndexResponse indexResponse;
    /**
     * Set only by a successful reverse geocode; the same values are put into every Bundle built in
     * selectedAtPosition, so they are null there until geocoding has succeeded once.
     */
    private String prefecture;
    private String city;

    public CommonsAdapter(Fragment fragment) {
        super(fragment);
        // Fetching starts inside the constructor, so the fragment must already be a
        // CommonsFragment that can show its indicator; every cast to CommonsFragment below relies
        // on this too.
        fetch();
    }

    private void fetch() {
        // プッシュ通知(GCM)から起動された場合はフェッチをスキップ
        if (AppConfig.getInstance().getMainActivity() == null || AppConfig.getInstance().getMainActivity().getGcmIntent() == null) {
            // 一旦逆ジオコーダに失敗のセルがあれば削除する
            ((CommonsFragment) fragment).removeFailedReverseGeocodingIfNeeded();
            ((CommonsFragment) fragment).presentIndicator();

            // Exactly one of the two callbacks ends each attempt. Both failure paths first put the
            // fragment into its failed-geocoding state and then hand the exception to
            // fetchFailure.
            ReverseGeocoder.getInstance().doReverseGeocode(new ReverseGeocoder.ReverseGeocoderCallback() {
                @Override
                public void reverseGeocodingSuccess(String p, String c) {
                    prefecture = p;
                    city = c;

                    // The URL is built from the geocoded prefecture and city; a null URL is turned
                    // into a failure here, before any thread is started.
                    final String URLString = URLStringFactory.URLStringForCommonsIndex(prefecture, city);
                    if (URLString == null) {
                        ((CoreFragment) fragment).setupFailedReverseGeocoding("URL_GENERATION_ERROR");
                        fetchFailure(new Exception("URLString is null."));
                        return;
                    }

                    // The blocking HTTP call runs on its own thread. Success continues in
                    // fetchSuccess on that thread, and failures are posted through the handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String response = HttpClient.getString(URLString);
                                fetchSuccess(response);

                            } catch (final Exception e) {
                                e.printStackTrace();
                                // The exception is final so the posted Runnable can use it. Parse
                                // errors rethrown by fetchSuccess also end up here.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((CoreFragment) fragment).setupFailedReverseGeocoding(e == null ? "UNKNOWN" : e.getMessage());
                                        fetchFailure(e);
                                    }
                                });
                            }
                        }
                    }).start();
                }

                @Override
                public void reverseGeocodingFailure(Exception e) {
                    ((CoreFragment) fragment).setupFailedReverseGeocoding(e == null ? "UNKNOWN" : e.getMessage());
                    fetchFailure(e);
                }
            });
        }
    }

    /**
     * Called on the worker thread. Parsing happens here, and only the indicator and list rebuild
     * are posted. A parse failure goes back to the caller, which posts the failed state as for a
     * failed request.
     */
    private void fetchSuccess(String response) {
        try {
            Gson mGson = new Gson();
            indexResponse = mGson.fromJson(response, IndexResponse.class);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((CommonsFragment) fragment).hideIndicator();
                    reloadData();
                }
            });

        } catch (Exception e) {
            throw e;
        }
    }

    public void reloadData() {
        // The data source must be rebuilt before the view is notified, or the list would draw the
        // old sections.
        generateDataSource();
        notifyDataSetChanged();
    }

    private void generateDataSource() {
        // Rows are cleared first, so if an exception stops the build, only the sections added
        // before it remain.
        dataSource.clear();

        try {
            // 選択中のタブ(Lアラート/JMX)でカテゴリとソート順が変わる
            List<String> categories;
            // Any checked button other than the L-Alert one selects the JMX category order.
            if (((CommonsFragment) fragment).getCheckedRadioButtonId() == R.id.button_l_alert)
                categories = indexResponse.getSortedCommonsCategories();
            else
                categories = indexResponse.getSortedJmxCategories();

            // Lアラートが選択されていた場合にはLアラートについての説明セルを挿入する
            if (((CommonsFragment) fragment).getCheckedRadioButtonId() == R.id.button_l_alert) {
                List<CommonsItem> commonsItemList = new ArrayList<CommonsItem>();

                CommonsItem _commons_item = getCommonsItem(null, "", CommonsItem.ItemType.ABOUT_L_ALERT);
                commonsItemList.add(_commons_item);

                // The literal string "null" marks a section whose pinned header
                // configurePinnedHeader draws transparent.
                Pair<String, List<CommonsItem>> _pair = new Pair<String, List<CommonsItem>>("null", commonsItemList);
                dataSource.add(_pair);
            }

            // Example on the L-Alert tab with two categories, one with 3 notices and one with
            // none: the rows are "null"[ABOUT], first[3 NORMAL + OTHER] and second[NO_DATA +
            // OTHER], which makes 7 rows in 3 sections.
            for (String category : categories) {
                String sectionTitle = indexResponse.getSectionTitle(category);
                List<Commons> commonses = indexResponse.getCommonsList(category);

                // A null list and an empty list both take the else branch, so every category still
                // gets a section.
                if (commonses != null && commonses.size() != 0) {

                    List<CommonsItem> commonsItemList = new ArrayList<CommonsItem>();
                    for (Commons commons : commonses) {
                        // These NORMAL rows are built directly, so no category is set on them;
                        // category is set only through getCommonsItem.
                        CommonsItem commonsItem = new CommonsItem();
                        commonsItem.setCommons(commons);
                        commonsItem.setType(CommonsItem.ItemType.NORMAL);

                        commonsItemList.add(commonsItem);
                    }

                    // 最後に「過去の警報・注意報等」の情報を追記
                    CommonsItem _commons_item = getCommonsItem(null, category, CommonsItem.ItemType.OTHER);
                    commonsItemList.add(_commons_item);

                    Pair<String, List<CommonsItem>> _pair = new Pair<String, List<CommonsItem>>(sectionTitle, commonsItemList);
                    dataSource.add(_pair);
                } else {
                    // Emptyのカテゴリについてもデータ0件のアクションオブジェクトを1つ追加
                    List<CommonsItem> commonsItemList = new ArrayList<CommonsItem>();

                    {
                        CommonsItem _commons_item = getCommonsItem(null, category, CommonsItem.ItemType.NO_DATA);
                        commonsItemList.add(_commons_item);
                    }

                    // 最後に「過去の警報・注意報等」の情報を追記
                    {
                        CommonsItem _commons_item = getCommonsItem(null, category, CommonsItem.ItemType.OTHER);
                        commonsItemList.add(_commons_item);
                    }

                    Pair<String, List<CommonsItem>> _pair = new Pair<String, List<CommonsItem>>(sectionTitle, commonsItemList);
                    dataSource.add(_pair);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always sets the category and type, but attaches commons only for NORMAL. Every call in this
     * adapter passes null with a non-NORMAL type, so the rows it makes carry only a category and a
     * type.
     */
    private CommonsItem getCommonsItem(Commons commons, String category, CommonsItem.ItemType itemType) {
        CommonsItem commonsItem = new CommonsItem();
        commonsItem.setCategory(category);
        commonsItem.setType(itemType);

        if (itemType == CommonsItem.ItemType.NORMAL) {
            commonsItem.setCommons(commons);
            commonsItem.setType(itemType);
        }

        return commonsItem;
    }

    /**++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
     * AmazingListViewを構成するのに必要な処理
     ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++*/
    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        // The section array comes from the base adapter, and the position is mapped to the index
        // of its section.
        String[] sections = (String[]) getSections();
        int sectionIndex = getSectionForPosition(position);

        String title = sections[sectionIndex];

        TextView textView = (TextView) header;

        // A null title or the "null" marker hides the header by making both its background and its
        // text transparent.
        if (title == null || title.equals("null")) {
            textView.setBackgroundColor(Color.TRANSPARENT);
            textView.setTextColor(Color.TRANSPARENT);
        } else {
            textView.setText(title);
            textView.setBackgroundDrawable(fragment.getActivity().getResources().getDrawable(R.drawable.table_section_view_orange));
            textView.setPadding(8, 8, 0, 0);
            // Opaque black text with the given alpha in the top byte: alpha 255 gives 0xFF000000,
            // and alpha 128 gives 0x80000000, which is half transparent.
            textView.setTextColor(alpha << 24 | (0 << 16) | (0 << 8) | 0);

        }
    }

    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {
        CommonsItem _item = (CommonsItem) getItem(position);
        if (convertView == null) {
            convertView = fragment.getActivity().getLayoutInflater().inflate(R.layout.table_cell_view_orange, null);
        }

        View _view = convertView.findViewById(R.id.content_view);
        // Every style is reset on each bind because recycled views keep whatever the NO_DATA and
        // OTHER branches changed, such as typeface, size, gravity and visibility.
        _view.setBackgroundResource(R.drawable.table_cell_view);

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
            // ４パターンのセルオブジェクトがある
            // 1. 通常コモンズオブジェクト
            // 2. データが無いアクションオブジェクト（カテゴリにデータが無い、というようなもの）
            // 3. Lアラートについての説明オブジェクト
            // 4. 「過去の警報・注意報等」の情報についているオブジェクト（一番下についてる)
            if (_item.getType() == CommonsItem.ItemType.NORMAL) {
                _title.setText(_item.getCommons().getPn_title());
                _description.setText(_item.getCommons().getPn_body());
            } else if (_item.getType() == CommonsItem.ItemType.NO_DATA) {
                // データが無いアクションオブジェクト
                // 背景を白にしてタイトルを表示
                _view.setBackgroundColor(fragment.getResources().getColor(R.color.white));
                _title.setText(fragment.getString(R.string.commons_no_data_title));
                _title.setTypeface(Typeface.DEFAULT);
                _description.setVisibility(View.GONE);
                _image.setVisibility(View.GONE);

            } else if (_item.getType() == CommonsItem.ItemType.ABOUT_L_ALERT) {
                // Lアラートについての説明
                _title.setText(fragment.getString(R.string.commons_about_l_alert));
                _description.setVisibility(View.GONE);
            } else if (_item.getType() == CommonsItem.ItemType.OTHER) {
                // 「過去の警報・注意報等」の情報についているオブジェクト（一番下についてる)
                // 気象警報・注意報のカテゴリとそれ以外で表現を変える
                if (_item.getCategory().equals("WeatherEmergencyWarningsAndWarningsAndAdvisories")) {
                    _title.setText(fragment.getString(R.string.commons_other));
                } else {
                    _title.setText(fragment.getString(R.string.commons_history));
                }
                _title.setTextSize(12);
                _title.setGravity(Gravity.CENTER);
                _description.setVisibility(View.GONE);
            }
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the tag when the tap happens, so a recycled view opens
                // the row it shows now.
                selectedAtPosition((Integer) v.getTag());
            }
        });

        // The tag is set after the listener on every bind, which keeps it in step with the row now
        // shown.
        convertView.setTag(position);

        return convertView;
    }

    /**
     * Builds one Bundle for every row type and chooses the screen by the row's type. NO_DATA rows
     * open nothing.
     */
    private void selectedAtPosition(int position) {
        CommonsItem _item = (CommonsItem) getItem(position);

        Bundle bundle = new Bundle();
        bundle.putString("prefecture", prefecture);
        bundle.putString("city", city);
        bundle.putString("category", _item.getCategory());
        // This is null for every row type except NORMAL.
        bundle.putParcelable("commons", _item.getCommons());
        bundle.putString("navigation_back_text", ((CommonsFragment) fragment).getNavigationTitleText());

        if (_item.getType() == CommonsItem.ItemType.NORMAL) {
            // 通常コモンズのセルオブジェクト
            CommonsDetailFragment _fragment = new CommonsDetailFragment();
            _fragment.setArguments(bundle);

            // The fragment's parent must be a BaseContainerFragment; the new screen is pushed onto
            // that container.
            BaseContainerFragment container = (BaseContainerFragment) fragment.getParentFragment();
            container.pushFragment(_fragment, true);
        } else if (_item.getType() == CommonsItem.ItemType.NO_DATA) {
            // データが無い場合は何も起こらない
        } else if (_item.getType() == CommonsItem.ItemType.ABOUT_L_ALERT) {
            // Lアラートの説明文
            String url = "file:///android_asset/lalert_caution.html";

            // The browser screen gets a local asset page and its own title on top of the shared
            // arguments.
            bundle.putString("url_string", url);
            bundle.putString("navigation_title_text", fragment.getString(R.string.commons_about_l_alert));

            BrowserFragment _fragment = new BrowserFragment();
            _fragment.setArguments(bundle);

            BaseContainerFragment container = (BaseContainerFragment) fragment.getParentFragment();
            container.pushFragment(_fragment, true);
        } else if (_item.getType() == CommonsItem.ItemType.OTHER) {
            // 「過去の警報・注意報等」ボタン
            if (_item.getCategory().equals("WeatherEmergencyWarningsAndWarningsAndAdvisories")) {
                CommonsOtherLocalFragment _fragment = new CommonsOtherLocalFragment();
                _fragment.setArguments(bundle);

                BaseContainerFragment container = (BaseContainerFragment) fragment.getParentFragment();
                container.pushFragment(_fragment, true);
            } else {
                CommonsMoreFragment _fragment = new CommonsMoreFragment();
                _fragment.setArguments(bundle);

                BaseContainerFragment container = (BaseContainerFragment) fragment.getParentFragment();
                container.pushFragment(_fragment, true);
            }
        }
    }

    /**
     * Each location update schedules its own fetch one second later through the handler; updates
     * already scheduled are not removed.
     */
    @Override
    public void onUpdate(Location oldLoc, long oldTime, Location newLoc, long newTime) {
        // 1秒遅らせて再取得する
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetch();
            }
        }, 1000);
    }
}
