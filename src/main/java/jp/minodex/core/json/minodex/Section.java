package jp.minodex.core.json.minodex;

import java.util.List;

/**
 * A group of places of one kind (annotation image), with its title.
 */
public class Section {

    private String title;
    private String annotationImage;
    List<Place> places;
}
