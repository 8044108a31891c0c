/*
 * Carries a Person Finder person across Android parcels: writeToParcel flattens the name and each
 * note's two strings, and CREATOR rebuilds a Person by reading them back in the same order.
 */
package jp.minodex.core.json.google.component;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A person found by a Person Finder search, with the notes entered about them, oldest first.
 */
public class Person implements Parcelable {

    private String fullName;

    private List<Note> notes = new ArrayList<Note>();

    public String getFullName() {
        return fullName;
    }

    public List<Note> getNotes() {
        return notes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here (name, note count, then location and date per note) is exactly the order
        // createFromParcel reads, so changing one side alone shifts every later value.
        dest.writeString(fullName);
        dest.writeInt(notes.size());
        for (Note note : notes) {
            dest.writeString(note.lastKnownLocation);
            dest.writeString(note.entryDate);
        }
    }

    public static final Parcelable.Creator<Person> CREATOR = new Parcelable.Creator<Person>() {
        @Override
        public Person createFromParcel(Parcel source) {
            Person person = new Person();
            person.fullName = source.readString();
            // The count written by writeToParcel drives this loop, so a person written with no
            // notes reads back with just the initial empty list.
            for (int count = source.readInt(); count > 0; count--) {
                Note note = new Note();
                note.lastKnownLocation = source.readString();
                note.entryDate = source.readString();
                person.notes.add(note);
            }
            return person;
        }

        @Override
        public Person[] newArray(int size) {
            return new Person[size];
        }
    };
}
