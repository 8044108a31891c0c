package jp.minodex.jcc.json.group_tab;

import java.util.Map;

import jp.minodex.jcc.json.group_tab.component.JCCJSONGroupTabComponentCategory;
import jp.minodex.jcc.net.JCCResponseContent;

/**
 * An article list in tab categories, keyed by category id. Gson fills the map in the order of the
 * answer and keeps it, so the fetcher can reorder it by weight.
 */
public class JCCJSONGroupTab extends JCCResponseContent {
    public Map<Integer, JCCJSONGroupTabComponentCategory> categories;
}
