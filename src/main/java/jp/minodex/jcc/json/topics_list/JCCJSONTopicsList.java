/*
 * Gson target for one group's articles; JCCListFetcher sorts topicsList newest first before
 * delivering it.
 */
package jp.minodex.jcc.json.topics_list;

import java.util.List;

import jp.minodex.jcc.json.topics_list.component.JCCJSONTopicsListComponentTopic;
import jp.minodex.jcc.net.JCCResponseContent;

/**
 * An article list of a group.
 */
public class JCCJSONTopicsList extends JCCResponseContent {
    public List<JCCJSONTopicsListComponentTopic> topicsList;
}
