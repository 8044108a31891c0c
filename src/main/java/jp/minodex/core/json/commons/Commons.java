/*
 * Holds the seven texts of one alert as strings and carries them between screens as a Parcelable.
 * The Parcel constructor and writeToParcel must handle the fields in the same order. A field added
 * to one and not the other, or put at a different position, shifts every later field onto the
 * wrong member. The public no-argument constructor leaves every field null.
 */
package jp.minodex.core.json.commons;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One alert of the alert service: an L-alert item or a weather (JMX) warning. feed_level is the
 * alert's level as text, "200" (lowest) to "500" (highest), a weather one "200", "400" or "500";
 * commons_category "NoData" marks the placeholder of an empty feed.
 */
public class Commons implements Parcelable {

    private String pn_title;
    private String pn_body;
    private String feed_level;
    private String commons_category;
    private String detail_title;
    private String detail_subtitle;
    private String detail_body;

    public Commons() {
    }

    public String getPn_title() {
        return pn_title;
    }

    public String getPn_body() {
        return pn_body;
    }

    public String getFeed_level() {
        return feed_level;
    }

    public String getCommons_category() {
        return commons_category;
    }

    public String getDetail_title() {
        return detail_title;
    }

    public String getDetail_subtitle() {
        return detail_subtitle;
    }

    public String getDetail_body() {
        return detail_body;
    }

    /**************************************************
     * Parcelable
     **************************************************/

    protected Commons(Parcel in) {
        // Reads in the same order writeToParcel writes, from pn_title first to detail_body last.
        // readString gives back null for a field that was written as null.
        pn_title = in.readString();
        pn_body = in.readString();
        feed_level = in.readString();
        commons_category = in.readString();
        detail_title = in.readString();
        detail_subtitle = in.readString();
        detail_body = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pn_title);
        dest.writeString(pn_body);
        dest.writeString(feed_level);
        dest.writeString(commons_category);
        dest.writeString(detail_title);
        dest.writeString(detail_subtitle);
        dest.writeString(detail_body);
    }

    @Override
    public int describeContents() {
        // 0 because the object holds only strings and no file descriptors.
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR to rebuild a Commons from a Parcel. newArray
     * builds the typed array used when a parcel holds several of them.
     */
    public static final Parcelable.Creator<Commons> CREATOR = new Parcelable.Creator<Commons>() {
        @Override
        public Commons createFromParcel(Parcel in) {
            return new Commons(in);
        }

        @Override
        public Commons[] newArray(int size) {
            return new Commons[size];
        }
    };
}
