/*
 * Builds one pinned-header section from the article held in the fragment's response. The section
 * holds three text rows (title, date, body) followed by one row per image URL, all stored as
 * strings in dataSource, with the title as the section's header text. getAmazingView uses a row's
 * position to pick its kind. Positions below TEXT_ROWS show text, and later positions treat the
 * string as a URL and look it up in the image downloader's cache.
 */
package jp.minodex.jcc.adapter;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.minodex.core.list.CoreAdapter;
import jp.minodex.jcc.fragment.JCCArticleFragment;
import jp.minodex.jcc.json.article.JCCJSONArticle;
import jp.minodex.jcc.json.article.component.JCCJSONArticleComponentTopic;
import jp.minodex.jcc.net.JCCAsyncImageDownloader;
import jp.jcdata.tvm1.R;

/**
 * The rows of an article, in one section headed by its title: the title, the date, the body, then
 * its images. An image row shows the image once the downloader has it in its cache.
 */
public class JCCArticleAdapter extends CoreAdapter {
    /**
     * The count of fixed text rows ahead of the image URLs, so position 3 is the first image row.
     */
    private static final int TEXT_ROWS = 3;

    public JCCArticleAdapter(JCCArticleFragment fragment) {
        super(fragment);

        // The fragment's response must already hold a JCCJSONArticle when the adapter is built, or
        // this cast throws.
        JCCJSONArticleComponentTopic topic = ((JCCJSONArticle) fragment.response.get()).jcdata_topics;
        List<String> rows = new ArrayList<>();
        rows.add(topic.title);
        rows.add(topic.ymd_str);
        rows.add(topic.contents);

        List<String> URLStrings = ((JCCJSONArticle) fragment.response.get()).getExtColFileURLs();
        // getExtColFileURLs gives null rather than an empty list when the article has no images,
        // so such an article has exactly three rows.
        if (URLStrings != null) {
            rows.addAll(URLStrings);
        }

        this.dataSource.add(new Pair<String, List<String>>(topic.title, rows));
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        ((TextView) header).setText(this.dataSource.get(getSectionForPosition(position)).first);
    }

    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.jcc_article_row, parent, false);
        }
        String row = (String) getItem(position);

        TextView text = (TextView) convertView.findViewById(R.id.text);
        ImageView image = (ImageView) convertView.findViewById(R.id.image);

        // The typeface is set for every text row because a recycled view may still be bold from
        // the title row.
        if (position < TEXT_ROWS) {
            text.setText(row);
            text.setTypeface(position == 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            text.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);
        } else {
            // Until its image has arrived, the row stays empty.
            Bitmap bitmap = JCCAsyncImageDownloader.getImage(row);
            image.setImageBitmap(bitmap);
            // The image is hidden, not left blank, while the cache has no bitmap for the URL.
            image.setVisibility(bitmap == null ? View.GONE : View.VISIBLE);
            text.setVisibility(View.GONE);
        }

        return convertView;
    }
}
