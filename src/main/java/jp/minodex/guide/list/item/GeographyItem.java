package jp.minodex.guide.list.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the shelter area list: its title, the URL of its content and whether that content is
 * another area list (kind "area") or the shelters of the area (kind "places"). Parsed from the
 * area list JSON and passed on in a Bundle.
 */
public class GeographyItem implements Parcelable {

    private String title;
    private String href;
    private String kind;

    public GeographyItem() {
    }

    private GeographyItem(Parcel in) {
        title = in.readString();
        href = in.readString();
        kind = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public String getHref() {
        return href;
    }

    /** True when the href is the list of sub-areas, false when it is the list of shelters. */
    public boolean isArea() {
        return "area".equals(kind);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(href);
        dest.writeString(kind);
    }

    public static final Parcelable.Creator<GeographyItem> CREATOR = new Parcelable.Creator<GeographyItem>() {
        @Override
        public GeographyItem createFromParcel(Parcel in) {
            return new GeographyItem(in);
        }

        @Override
        public GeographyItem[] newArray(int size) {
            return new GeographyItem[size];
        }
    };
}
