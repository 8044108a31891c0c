package jp.minodex.jcc.json.article.component;

/**
 * The article itself: title, date ("yyyy/MM/dd"), body text and up to three image URLs.
 */
public class JCCJSONArticleComponentTopic {
    public String title;
    public String ymd_str;
    public String contents;
    public String ext_col_file_01;
    public String ext_col_file_02;
    public String ext_col_file_03;
}
