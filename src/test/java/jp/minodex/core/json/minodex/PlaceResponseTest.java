package jp.minodex.core.json.minodex;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.Collection;

/** Yellow places reach the map only through merged sections (HomeFragment/PlaceMapFragment.addYellowPlaces). */
public class PlaceResponseTest {

    private static String place(String id) {
        return "{\"id\":\"" + id + "\",\"latitude\":\"34.68\",\"longitude\":\"138.94\",\"annotationImage\":\"EvacuationSite\"}";
    }

    @Test
    public void mergedSectionsAddTheirPlacesOnceEvenToAResponseWithoutSections() {
        Gson gson = new Gson();
        // Like the offline copy's template: the places, and null for sections.
        PlaceResponse stored = gson.fromJson("{\"status\":null,\"places\":[" + place("a") + "],\"sections\":null}", PlaceResponse.class);
        PlaceResponse yellow = gson.fromJson("{\"places\":[" + place("y") + "],\"sections\":[{\"places\":[" + place("y") + "]}]}", PlaceResponse.class);
        assertEquals(1, yellow.getPlaces().size());

        for (int i = 0; i < 2; i++) {
            // The yellow filter can be switched on twice; the sections are merged again each time.
            Collection<Section> sections = stored.getSections();
            sections.addAll(yellow.getSections());
            stored.setSections(sections);
            stored = gson.fromJson(gson.toJson(stored), PlaceResponse.class);
        }
        assertEquals(2, stored.getPlaces().size());
        assertEquals("a", stored.getPlaces().get(0).getId());
        assertEquals("y", stored.getPlaces().get(1).getId());
    }
}
