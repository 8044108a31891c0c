package jp.minodex.core.sensor;

import android.location.Location;

/**
 * Listener types of CoreLocationManager.
 */
public interface CoreLocationInterface {

    interface CoreLocationUpdateListener {
        /** The location changed from oldLoc (null at the first fix) to newLoc; times in ms. */
        void onUpdate(Location oldLoc, long oldTime, Location newLoc, long newTime);
    }
}
