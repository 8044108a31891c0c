package jp.minodex.core.net;

import android.content.Context;
import android.location.Location;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import jp.jcdata.tvm1.R;
import jp.minodex.core.application.AnalyticsApplication;
import jp.minodex.core.application.AppConfig;

/**
 * The URLs of the outside services, built from the base URLs in res/values/config.xml. Each
 * method returns null when the URL can't be built (no application yet, or a missing value).
 */
public class URLStringFactory {

    /** The area list's top level. */
    public static String URLStringForInitialGeography() {
        return own("/api/geography");
    }

    /** The disaster message board (171) page. */
    public static String URLStringForWeb171() {
        return own("/api/web171");
    }

    /** The J-anpi safety information page. */
    public static String URLStringForJAnpi() {
        return own("/api/janpi");
    }

    /**
     * Places of the given kind within radius km of the location; isExclude true asks for the
     * main kinds, false for the extra (yellow) ones.
     */
    public static String URLStringForPlaces(Location location, int radius, String kind, boolean isExclude) {
        if (location == null || kind == null) {
            return null;
        }
        return own("/api/places?latitude=" + coordinate(location.getLatitude()) + "&longitude=" + coordinate(location.getLongitude())
                + "&radius=" + radius + "&kind=" + encode(kind) + "&exclude=" + isExclude);
    }

    /** The elevation at the location from GSI, or from Google when isGoogle. */
    public static String URLStringForElevation(Location location, boolean isGoogle) {
        Context context = AnalyticsApplication.getInstance();
        if (context == null || location == null) {
            return null;
        }
        if (isGoogle) {
            return context.getString(R.string.config_google_elevation_url) + "/json?locations="
                    + coordinate(location.getLatitude()) + "," + coordinate(location.getLongitude());
        }
        return context.getString(R.string.config_gsi_elevation_url) + "?lon=" + coordinate(location.getLongitude())
                + "&lat=" + coordinate(location.getLatitude()) + "&outtype=JSON";
    }

    /** The alerts of the municipality for the map buttons (a LabelResponse). */
    public static String URLStringForCommonsMap(String prefecture, String city) {
        if (prefecture == null || city == null) {
            return null;
        }
        return own("/api/commons/labels?prefecture=" + encode(prefecture) + "&city=" + encode(city));
    }

    /** The alert index of the municipality (an IndexResponse). */
    public static String URLStringForCommonsIndex(String prefecture, String city) {
        if (prefecture == null || city == null) {
            return null;
        }
        return own("/api/commons/index?prefecture=" + encode(prefecture) + "&city=" + encode(city));
    }

    /** One page (from 1) of the past alerts of a category of the municipality (a Commons array). */
    public static String URLStringForCommonsIndex(String category, String prefecture, String city, int page) {
        if (category == null || prefecture == null || city == null) {
            return null;
        }
        return own("/api/commons/past?category=" + encode(category) + "&prefecture=" + encode(prefecture)
                + "&city=" + encode(city) + "&page=" + page);
    }

    /** The current alerts of a category in the other municipalities of the prefecture (a Commons array). */
    public static String URLStringForCommonsOtherLocal(String category, String prefecture, String city) {
        if (category == null || prefecture == null || city == null) {
            return null;
        }
        return own("/api/commons/other?category=" + encode(category) + "&prefecture=" + encode(prefecture)
                + "&city=" + encode(city));
    }

    /** The home feed of the municipality around the location (a FeedResponse). */
    public static String URLStringForFeed(Location location) {
        if (location == null) {
            return null;
        }
        return own("/api/feed?latitude=" + coordinate(location.getLatitude()) + "&longitude=" + coordinate(location.getLongitude()));
    }

    /** Reverse geocoding of the location to its prefecture and city. */
    public static String URLStringForReverseGeocoding(Location location) {
        Context context = AnalyticsApplication.getInstance();
        if (context == null || location == null) {
            return null;
        }
        return context.getString(R.string.config_geocode_url) + "/json?latlng=" + coordinate(location.getLatitude()) + ","
                + coordinate(location.getLongitude()) + "&language=ja";
    }

    private static String own(String path) {
        String hostname = AppConfig.getInstance().getHostname();
        return hostname == null ? null : hostname + path;
    }

    private static String coordinate(double value) {
        return String.format(Locale.US, "%.6f", value);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
