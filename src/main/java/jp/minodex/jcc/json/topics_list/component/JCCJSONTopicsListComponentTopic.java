package jp.minodex.jcc.json.topics_list.component;

/**
 * An article in a list: its id, its group, title and date ("yyyy/MM/dd").
 */
public class JCCJSONTopicsListComponentTopic {
    public int id;
    public int group_id;
    public String title;
    public String ymd_str;
}
