package jp.minodex.core.json.minodex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The own service's answer to a place search. Its 8 members, in this order (the asset
 * place_response_template.txt has the same shape): status, places, sections (the places again,
 * grouped by kind), nearBy (when nothing is within the radius: the radius in km that reaches the
 * nearest place, "0" when there is none), radius, kind, latitude, longitude.
 */
public class PlaceResponse {

    private String status;
    private List<Place> places;
    private Collection<Section> sections;
    private String nearBy;
    private String radius;
    private String kind;
    private String latitude;
    private String longitude;

    /**
     * The places of the response and of its sections, each identifier once. Sections merged in
     * from another response (the yellow places) so add their places.
     */
    public List<Place> getPlaces() {
        List<Place> all = new ArrayList<Place>();
        Set<String> identifiers = new HashSet<String>();
        if (places != null) {
            for (Place place : places) {
                add(all, identifiers, place);
            }
        }
        for (Section section : getSections()) {
            if (section != null && section.places != null) {
                for (Place place : section.places) {
                    add(all, identifiers, place);
                }
            }
        }
        return all;
    }

    private static void add(List<Place> all, Set<String> identifiers, Place place) {
        if (place.getId() == null || identifiers.add(place.getId())) {
            all.add(place);
        }
    }

    /** Never null: a response without sections (e.g. rebuilt from the DB) gets an empty list. */
    public Collection<Section> getSections() {
        if (sections == null) {
            sections = new ArrayList<Section>();
        }
        return sections;
    }

    public void setSections(Collection<Section> sections) {
        this.sections = sections;
    }

    public String getNearBy() {
        return nearBy;
    }
}
