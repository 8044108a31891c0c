package jp.minodex.core.json.minodex;

/**
 * An additional note of a place: a title and its text.
 */
public class Additional {

    String title;
    String description;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
