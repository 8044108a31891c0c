package jp.minodex.guide.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * An additional title/description of a saved place; the column "place" holds its Place row.
 */
@Table(name = "Additionals")
public class Additional extends Model {

    @Column(name = "title")
    public String title;

    @Column(name = "description")
    public String description;

    @Column(name = "place")
    public Place place;
}
