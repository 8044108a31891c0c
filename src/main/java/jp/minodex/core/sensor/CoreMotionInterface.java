package jp.minodex.core.sensor;

/**
 * Listener types of CoreMotionManager.
 */
public interface CoreMotionInterface {

    interface CoreMotionUpdateListener {
        /**
         * attitude: azimuth, pitch, roll in radians (from the rotation vector); orientation:
         * azimuth, pitch, roll in degrees (from the orientation sensor, zeros without it).
         */
        void onUpdate(float[] attitude, float[] orientation);
    }
}
