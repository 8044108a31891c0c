/*
 * Settings live in a private SharedPreferences file, looked up through the application singleton
 * on every call, so they can only be read or written after AnalyticsApplication.onCreate has run.
 * Each getter reads its key with a default when the key is unset, and each setter writes one key.
 */
package jp.minodex.core.application;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings in SharedPreferences: the search radius in km, the home location (-1 when
 * none is set) and whether the help has been shown.
 */
public class UserDefaults {

    private static final String PREFERENCES_NAME = "user_defaults";
    private static final String KEY_RADIUS = "radius";
    private static final String KEY_HOME_LATITUDE = "home_latitude";
    private static final String KEY_HOME_LONGITUDE = "home_longitude";
    private static final String KEY_HELP_ON_FIRST_BOOT = "help_on_first_boot";

    private static final int DEFAULT_RADIUS = 2;

    private static UserDefaults instance = new UserDefaults();

    public static UserDefaults getInstance() {
        return instance;
    }

    /**
     * Nothing is cached. If AnalyticsApplication.getInstance() is still null, this throws a
     * NullPointerException.
     */
    private SharedPreferences preferences() {
        return AnalyticsApplication.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public int getRadius() {
        return preferences().getInt(KEY_RADIUS, DEFAULT_RADIUS);
    }

    public void setRadius(int radius) {
        // apply() writes to disk in the background, but the in-memory value changes at once, so a
        // getRadius() right after returns the new radius.
        preferences().edit().putInt(KEY_RADIUS, radius).apply();
    }

    public double getHomeLatitude() {
        // SharedPreferences has no double type, so the value is stored as its long bit pattern and
        // the default -1 is encoded the same way. For example, setHomeLatitude(35.5) then
        // getHomeLatitude() returns exactly 35.5, and an unset home reads back -1.0.
        return Double.longBitsToDouble(preferences().getLong(KEY_HOME_LATITUDE, Double.doubleToLongBits(-1)));
    }

    public void setHomeLatitude(double latitude) {
        preferences().edit().putLong(KEY_HOME_LATITUDE, Double.doubleToLongBits(latitude)).apply();
    }

    public double getHomeLongitude() {
        return Double.longBitsToDouble(preferences().getLong(KEY_HOME_LONGITUDE, Double.doubleToLongBits(-1)));
    }

    public void setHomeLongitude(double longitude) {
        preferences().edit().putLong(KEY_HOME_LONGITUDE, Double.doubleToLongBits(longitude)).apply();
    }

    public boolean getHelpOnFirstBoot() {
        // Stays false until setHelpOnFirstBoot(true) is called.
        return preferences().getBoolean(KEY_HELP_ON_FIRST_BOOT, false);
    }

    public void setHelpOnFirstBoot(boolean shown) {
        preferences().edit().putBoolean(KEY_HELP_ON_FIRST_BOOT, shown).apply();
    }
}
