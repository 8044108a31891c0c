package jp.minodex.guide.list.item;

import jp.minodex.core.json.commons.Commons;

/**
 * One row of the commons index: an alert (NORMAL), the no-data row of an empty category, the row
 * about L-alert, or the last row of a category (OTHER: past alerts, or other areas for weather).
 */
public class CommonsItem {

    public enum ItemType {
        NORMAL, NO_DATA, ABOUT_L_ALERT, OTHER
    }

    private String category;
    private Commons commons;
    private ItemType type;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Commons getCommons() {
        return commons;
    }

    public void setCommons(Commons commons) {
        this.commons = commons;
    }

    public ItemType getType() {
        return type;
    }

    public void setType(ItemType type) {
        this.type = type;
    }
}
