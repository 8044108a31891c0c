/*
 * Carries what a map marker stands for across Android parcels, and writeToParcel and CREATOR
 * handle the position, title, snippet and place in the same order.
 */
package jp.minodex.core.map;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import jp.minodex.core.json.minodex.Place;

/**
 * What a map marker stands for: its position, title, snippet and place. Only markers with a title
 * open a callout.
 */
public class MarkerExtra implements Parcelable {

    private LatLng latLng;
    private String title;
    private String snippet;
    private Place place;

    public MarkerExtra() {
    }

    public MarkerExtra(LatLng position, String title, String snippet, Place place) {
        this.latLng = position;
        this.title = title;
        this.snippet = snippet;
        this.place = place;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public Place getPlace() {
        return place;
    }

    /**
     * Only a non-null title counts, so an empty title still opens a callout.
     */
    public boolean hasCallout() {
        return title != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A 1/0 flag comes before the two doubles because a missing position cannot be written as
        // doubles, and the reader takes the doubles only after reading 1.
        dest.writeInt(latLng != null ? 1 : 0);
        if (latLng != null) {
            dest.writeDouble(latLng.latitude);
            dest.writeDouble(latLng.longitude);
        }
        dest.writeString(title);
        dest.writeString(snippet);
        // The place travels as a nested parcelable, and CREATOR reads it with Place's class loader
        // so that Place.CREATOR can be found.
        dest.writeParcelable(place, flags);
    }

    public static final Parcelable.Creator<MarkerExtra> CREATOR = new Parcelable.Creator<MarkerExtra>() {
        @Override
        public MarkerExtra createFromParcel(Parcel source) {
            MarkerExtra extra = new MarkerExtra();
            if (source.readInt() == 1) {
                // Java evaluates arguments left to right, so latitude is read before longitude, as
                // they were written.
                extra.latLng = new LatLng(source.readDouble(), source.readDouble());
            }
            extra.title = source.readString();
            extra.snippet = source.readString();
            extra.place = source.readParcelable(Place.class.getClassLoader());
            return extra;
        }

        @Override
        public MarkerExtra[] newArray(int size) {
            return new MarkerExtra[size];
        }
    };
}
