package jp.minodex.core.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import jp.minodex.core.application.AnalyticsApplication;

/**
 * The device attitude from the rotation vector sensor and the heading from the orientation
 * sensor, where the device has them.
 */
public class CoreMotionManager implements SensorEventListener {

    /** Tilt (degrees) up to which the device counts as lying face up. */
    private static final float FLAT_TILT_DEGREES = 45;

    private static CoreMotionManager instance;

    private final Context context;
    private final SensorManager sensorManager;
    private final float[] attitude = new float[3];
    private final float[] orientation = new float[3];
    private final float[] rotationMatrix = new float[9];
    private CoreMotionInterface.CoreMotionUpdateListener listener;

    /** The manager of the running application (a new one when the application changed). */
    public static synchronized CoreMotionManager getInstance() {
        if (instance == null || instance.context != AnalyticsApplication.getInstance()) {
            instance = new CoreMotionManager(AnalyticsApplication.getInstance());
        }
        return instance;
    }

    private CoreMotionManager(Context context) {
        this.context = context;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    private Sensor rotationVectorSensor() {
        return sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    }

    @SuppressWarnings("deprecation")
    private Sensor orientationSensor() {
        return sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    /** Whether the device has a sensor to tell its heading. */
    public boolean enableSensor() {
        return rotationVectorSensor() != null || orientationSensor() != null;
    }

    public boolean hasOrientationSensor() {
        return orientationSensor() != null;
    }

    public void start(CoreMotionInterface.CoreMotionUpdateListener listener) {
        stop();
        this.listener = listener;
        if (rotationVectorSensor() != null) {
            sensorManager.registerListener(this, rotationVectorSensor(), SensorManager.SENSOR_DELAY_UI);
        }
        if (orientationSensor() != null) {
            sensorManager.registerListener(this, orientationSensor(), SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
        listener = null;
    }

    /** Whether the device lies face up (the compass shows then, the camera when it is held up). */
    public boolean isRising() {
        float pitch;
        float roll;
        if (rotationVectorSensor() != null) {
            pitch = (float) Math.toDegrees(attitude[1]);
            roll = (float) Math.toDegrees(attitude[2]);
        } else {
            pitch = orientation[1];
            roll = orientation[2];
        }
        return Math.abs(pitch) < FLAT_TILT_DEGREES && Math.abs(roll) < FLAT_TILT_DEGREES;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
            SensorManager.getOrientation(rotationMatrix, attitude);
        } else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            System.arraycopy(event.values, 0, orientation, 0, 3);
        }
        if (listener != null) {
            listener.onUpdate(attitude.clone(), orientation.clone());
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
