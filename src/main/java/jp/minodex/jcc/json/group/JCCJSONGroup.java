package jp.minodex.jcc.json.group;

import java.util.List;

import jp.minodex.jcc.json.group.component.JCCJSONGroupComponentGroup;
import jp.minodex.jcc.net.JCCResponseContent;

/**
 * The top of a category: its groups of articles.
 */
public class JCCJSONGroup extends JCCResponseContent {
    public List<JCCJSONGroupComponentGroup> jcdata_topics_group;
}
