package jp.minodex.jcc.json.web_tab.component;

/**
 * A web page tab; order_key is its 1-based position among the pager's tabs.
 */
public class JCCJSONWebTabComponent {
    private String order_key;
    private String url;
    private String name;

    public String getOrder_key() {
        return order_key;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }
}
