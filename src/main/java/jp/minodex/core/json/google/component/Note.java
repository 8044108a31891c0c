package jp.minodex.core.json.google.component;

/**
 * One Person Finder note about a person: where the person was last known to be ("lat,lng") and
 * when the note was entered (UTC, e.g. "2016-04-14T12:30:00Z").
 */
public class Note {

    String lastKnownLocation;

    String entryDate;

    public String getLastKnownLocation() {
        return lastKnownLocation;
    }

    public String getEntryDate() {
        return entryDate;
    }
}
