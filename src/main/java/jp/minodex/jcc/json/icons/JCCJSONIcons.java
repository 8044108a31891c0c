package jp.minodex.jcc.json.icons;

import java.util.List;

import jp.minodex.jcc.json.icons.component.JCCJSONIconsComponentIcon;
import jp.minodex.jcc.net.JCCResponseContent;

/**
 * The site's categories, one pager tab each.
 */
public class JCCJSONIcons extends JCCResponseContent {
    public List<JCCJSONIconsComponentIcon> jcdata_icons;
}
