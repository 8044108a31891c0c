package jp.minodex.jcc.json.group_tab.component;

import java.util.List;

import jp.minodex.jcc.json.topics_list.component.JCCJSONTopicsListComponentTopic;

/**
 * A tab category with its articles. category_weight is numeric text; heavier categories come first.
 */
public class JCCJSONGroupTabComponentCategory {
    public String category_nm;
    public String category_weight;
    public List<JCCJSONTopicsListComponentTopic> topicsList;
}
