package jp.minodex.guide.list.item;

import jp.minodex.core.json.commons.Commons;

/**
 * A row of a list of alerts; without commons it is the no-data row.
 */
public class CommonsMoreItem {

    private Commons commons;

    public Commons getCommons() {
        return commons;
    }

    public void setCommons(Commons commons) {
        this.commons = commons;
    }
}
