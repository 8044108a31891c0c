package jp.minodex.jcc.json.article;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import jp.minodex.jcc.json.article.component.JCCJSONArticleComponentTopic;
import jp.minodex.jcc.net.JCCResponseContent;

/**
 * One article. It is parcelled as its JSON text, since JCCArticleFragment keeps it in its saved state.
 */
public class JCCJSONArticle extends JCCResponseContent {
    public JCCJSONArticleComponentTopic jcdata_topics;

    /**
     * The URLs of the article's images (ext_col_file_01 to _03, those given), or null when it has
     * none.
     */
    public List<String> getExtColFileURLs() {
        List<String> URLStrings = new ArrayList<>();

        for (String URLString : new String[] {jcdata_topics.ext_col_file_01, jcdata_topics.ext_col_file_02, jcdata_topics.ext_col_file_03}) {
            if (URLString != null && URLString.length() > 0) {
                URLStrings.add(URLString);
            }
        }

        return URLStrings.isEmpty() ? null : URLStrings;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(new Gson().toJson(this));
    }

    public static final Parcelable.Creator<JCCJSONArticle> CREATOR = new Parcelable.Creator<JCCJSONArticle>() {
        @Override
        public JCCJSONArticle createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), JCCJSONArticle.class);
        }

        @Override
        public JCCJSONArticle[] newArray(int size) {
            return new JCCJSONArticle[size];
        }
    };
}
