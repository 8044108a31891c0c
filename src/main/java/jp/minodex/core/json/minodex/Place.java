/*
 * Holds one place parsed from the own service and carries it across Android parcels. The protected
 * Parcel constructor and writeToParcel handle the seventeen text fields in one fixed order. The
 * additional notes follow as a count, then a title and a description per note, and CREATOR calls
 * that constructor.
 */
package jp.minodex.core.json.minodex;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A place (shelter, hospital, ...) of the own service. Every value is text, coordinates and
 * altitude included; annotationImage is the kind in CamelCase (e.g. "EvacuationSite"), the key of
 * its map filter. The asset place_template.txt writes the same keys.
 */
public class Place implements Parcelable {

    private String id;
    private String latitude;
    private String longitude;
    private String altitude;
    private String title;
    private String zipCode;
    private String address;
    private String tel;
    private String facility;
    private String facilityType;
    private String href;
    private String storm_level;
    private String strom_level;
    private String tsunami_level;
    private String annotationId;
    private String annotationImage;
    private String equipment;
    private List<Additional> additional;

    public Place() {
    }

    public String getId() {
        return id;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getAltitude() {
        return altitude;
    }

    public String getTitle() {
        return title;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getAddress() {
        return address;
    }

    public String getTel() {
        return tel;
    }

    public String getFacility() {
        return facility;
    }

    public String getFacilityType() {
        return facilityType;
    }

    public String getHref() {
        return href;
    }

    public String getStorm_level() {
        return storm_level;
    }

    public String getStrom_level() {
        return strom_level;
    }

    public String getTsunami_level() {
        return tsunami_level;
    }

    public String getAnnotationId() {
        return annotationId;
    }

    public String getAnnotationImage() {
        return annotationImage;
    }

    public String getEquipment() {
        return equipment;
    }

    /**
     * Returns the list itself, not a copy, and null when the place has no additional list.
     */
    public Collection<Additional> getAdditional() {
        return additional;
    }

    /**************************************************
     * Parcelable
     **************************************************/

    protected Place(Parcel in) {
        // Reads in exactly the order writeToParcel writes, the seventeen strings first and then
        // the count, so a new field must go in at the same place on both sides.
        id = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        altitude = in.readString();
        title = in.readString();
        zipCode = in.readString();
        address = in.readString();
        tel = in.readString();
        facility = in.readString();
        facilityType = in.readString();
        href = in.readString();
        storm_level = in.readString();
        strom_level = in.readString();
        tsunami_level = in.readString();
        annotationId = in.readString();
        annotationImage = in.readString();
        equipment = in.readString();
        // A count of -1 leaves additional null, while 0 gives an empty list, so a place keeps the
        // difference between no notes and an empty note list across a parcel.
        int count = in.readInt();
        if (count >= 0) {
            additional = new ArrayList<Additional>();
            for (int i = 0; i < count; i++) {
                // Each note is rebuilt by setting its package-visible fields directly, title
                // before description, matching the write loop.
                Additional item = new Additional();
                item.title = in.readString();
                item.description = in.readString();
                additional.add(item);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Uses the same field order as the Parcel constructor, and writeString also accepts null,
        // which readString on the other side returns as null.
        dest.writeString(id);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(altitude);
        dest.writeString(title);
        dest.writeString(zipCode);
        dest.writeString(address);
        dest.writeString(tel);
        dest.writeString(facility);
        dest.writeString(facilityType);
        dest.writeString(href);
        dest.writeString(storm_level);
        dest.writeString(strom_level);
        dest.writeString(tsunami_level);
        dest.writeString(annotationId);
        dest.writeString(annotationImage);
        dest.writeString(equipment);
        // -1 keeps a missing list apart from an empty one.
        dest.writeInt(additional == null ? -1 : additional.size());
        // The notes follow the count only when the list exists, so a -1 count ends the place's
        // data.
        if (additional != null) {
            for (Additional item : additional) {
                dest.writeString(item.title);
                dest.writeString(item.description);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            // Delegates to the protected constructor, which owns the read order.
            return new Place(in);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };
}
