package jp.minodex.jcc.json.icons.component;

/**
 * A category: its id and name, and a page URL when the category is a web page.
 */
public class JCCJSONIconsComponentIcon {
    public String s_category_id;
    public String s_category_nm;
    public String s_link_url;
}
