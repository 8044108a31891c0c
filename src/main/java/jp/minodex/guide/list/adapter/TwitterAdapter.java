/*
 * Loads a Twitter account's timeline as soon as the adapter is built and shows it as one pinned
 * section headed by "@" and the account name. The blocking request and the Gson parsing run on a
 * new thread. The result is posted to the adapter's handler, where the data source is replaced and
 * the list is notified. A failure in building the URL, or on the thread, goes to fetchFailure. A
 * tapped row pushes a TwitterBrowserFragment with the tweet's URL onto the parent container.
 */
package jp.minodex.guide.list.adapter;

import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import jp.minodex.core.container.BaseContainerFragment;
import jp.minodex.core.list.CoreAdapter;
import jp.minodex.core.net.HttpClient;
import jp.minodex.guide.R;
import jp.minodex.guide.fragment.TwitterBrowserFragment;
import jp.minodex.guide.fragment.TwitterFragment;

/**
 * Adapter for the Twitter list: the configured account's tweets, as the Twitter service gives them
 * (newest first), in one section. A row opens the tweet's link in the browser.
 */
public class TwitterAdapter extends CoreAdapter {

    /** A tweet of the timeline JSON. */
    private static class Tweet {
        /**
         * The field names match the JSON keys, so Gson fills them by name; a key missing from the
         * response leaves its field null.
         */
        String created_at;
        String text;
        String url;
    }

    public TwitterAdapter(TwitterFragment fragment) {
        super(fragment);
        fetch();
    }

    private void fetch() {
        try {
            // The account name is URL-encoded as UTF-8 so it cannot break the query string; encode
            // declares a checked exception, which the outer catch handles.
            final String URLString = fragment.getString(R.string.config_twitter_url) + "/statuses/user_timeline.json?screen_name="
                    + URLEncoder.encode(fragment.getString(R.string.config_twitter_account), "UTF-8");

            // The request blocks, so it runs on its own thread; the list is rebuilt on the handler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Tweet[] tweets = new Gson().fromJson(HttpClient.getString(URLString), Tweet[].class);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing first makes a repeated fetch replace the section rather
                                // than add a second one.
                                dataSource.clear();
                                dataSource.add(new Pair<String, List<Tweet>>("@" + fragment.getString(R.string.config_twitter_account), Arrays.asList(tweets)));
                                notifyDataSetChanged();
                            }
                        });
                    } catch (Exception e) {
                        fetchFailure(e);
                    }
                }
            }).start();
        } catch (Exception e) {
            fetchFailure(e);
        }
    }

    /**++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
     * AmazingListViewを構成するのに必要な処理
     ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++*/
    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        TextView textView = (TextView) header;
        textView.setText(((String[]) getSections())[getSectionForPosition(position)]);
        // This puts alpha in the top byte over opaque white RGB, so alpha 128 gives 0x80FFFFFF, a
        // half-transparent white; it is a well-formed colour only for alpha 0–255.
        textView.setTextColor(alpha << 24 | 0xFFFFFF);
    }

    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {
        Tweet tweet = (Tweet) getItem(position);
        if (convertView == null) {
            convertView = fragment.getActivity().getLayoutInflater().inflate(R.layout.table_cell_view_blue, null);
        }

        ((TextView) convertView.findViewById(R.id.title)).setText(tweet.text);
        ((TextView) convertView.findViewById(R.id.description)).setText(formatTime(tweet.created_at));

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

    /** The tweet's ISO-8601 time as local "yyyy/MM/dd HH:mm"; an unreadable time is shown as given. */
    private static String formatTime(String createdAt) {
        try {
            // The input is parsed with a fixed US locale so that the device locale does not affect
            // reading it, and the output uses the default time zone. A null or differently shaped
            // string makes parse throw, and the catch then returns that string unchanged, so null
            // stays null.
            return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPAN).format(
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(createdAt));
        } catch (Exception e) {
            return createdAt;
        }
    }

    private void selectedAtPosition(int position) {
        Tweet tweet = (Tweet) getItem(position);

        Bundle bundle = new Bundle();
        bundle.putString("url_string", tweet.url);
        bundle.putString("navigation_title_text", fragment.getString(R.string.twitter_initial_title_label));
        // The browser's back button is labelled with the Twitter screen's current navigation
        // title.
        bundle.putString("navigation_back_text", ((TwitterFragment) fragment).getNavigationTitleText());

        TwitterBrowserFragment browserFragment = new TwitterBrowserFragment();
        browserFragment.setArguments(bundle);

        // This assumes the Twitter fragment sits inside a BaseContainerFragment; any other parent
        // makes this cast throw.
        BaseContainerFragment container = (BaseContainerFragment) fragment.getParentFragment();
        container.pushFragment(browserFragment, true);
    }
}
