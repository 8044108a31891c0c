package jp.minodex.guide.list.item;

import jp.minodex.core.json.commons.Commons;

/**
 * The single row of an alert's detail.
 */
public class CommonsDetailItem {

    private Commons commons;

    public Commons getCommons() {
        return commons;
    }

    public void setCommons(Commons commons) {
        this.commons = commons;
    }
}
