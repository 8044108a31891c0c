package jp.minodex.guide.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A place kept for offline use: PlaceFetcher saves each place it receives, and HomeFragment builds
 * a place response from the rows around the current location when there is no network. The
 * values are the text of the server's place JSON.
 */
@Table(name = "Places")
public class Place extends Model {

    @Column(name = "identifier")
    public String identifier;

    @Column(name = "latitude")
    public String latitude;

    @Column(name = "longitude")
    public String longitude;

    @Column(name = "altitude")
    public String altitude;

    @Column(name = "title")
    public String title;

    @Column(name = "zipCode")
    public String zipCode;

    @Column(name = "address")
    public String address;

    @Column(name = "tel")
    public String tel;

    @Column(name = "facility")
    public String facility;

    @Column(name = "facilityType")
    public String facilityType;

    @Column(name = "href")
    public String href;

    @Column(name = "storm_level")
    public String storm_level;

    @Column(name = "strom_level")
    public String strom_level;

    @Column(name = "tsunami_level")
    public String tsunami_level;

    @Column(name = "annotationId")
    public String annotationId;

    @Column(name = "annotationImage")
    public String annotationImage;

    @Column(name = "equipment")
    public String equipment;
}
