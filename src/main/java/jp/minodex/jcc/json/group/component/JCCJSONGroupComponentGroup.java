package jp.minodex.jcc.json.group.component;

/**
 * A group of articles. tab_flg "1": its article list comes in tab categories; calendar_flg "1": it
 * is a calendar. Groups are shown by order_no, highest first.
 */
public class JCCJSONGroupComponentGroup {
    public int group_id;
    public String group_nm;
    public int order_no;
    public String tab_flg;
    public String calendar_flg;
}
