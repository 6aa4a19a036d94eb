/*
 * Delivers compass headings in degrees to one listener from a lazily created singleton. start
 * prefers the platform orientation sensor and otherwise registers the accelerometer and magnetic
 * field sensors, whose latest readings are turned into an azimuth through a rotation matrix. Both
 * paths end in dispatchOrientation, which forwards non-zero headings to the current listener; stop
 * unregisters whatever start registered and drops the listener.
 */
package im.xingzhe.util.map;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import im.xingzhe.App;
import im.xingzhe.util.BikeLogger;

public class CompassHelper {

    private final static String TAG = "SensorHelper";

    private static CompassHelper instance;
    private SensorManager sensorManager;

    // 方向传感器
    private Sensor orientationSensor;

    // 加速度传感器和磁力传感器可以计算得到手机的方向
    private Sensor accelerometerSensor;
    private Sensor magnetometerSensor;

    private OrientationListener listener;

    /**
     * Not synchronized; the instance is created on first call and kept until release, or until
     * start finds no usable sensor.
     */
    public static CompassHelper getInstance() {
        if (instance == null) {
            instance = new CompassHelper();
        }
        return instance;
    }

    /**
     * Only clears the static reference; sensors stay registered unless stop was called first.
     */
    public static void release() {
        if (instance != null) {
            instance = null;
        }
    }

    private CompassHelper() {
        sensorManager = (SensorManager) App.getInstance().getSystemService(Context.SENSOR_SERVICE);
    }

    public boolean start(int rate, OrientationListener listener) {
        // sensorManager is null after a start that found no sensor, so later calls on that
        // instance return false here.
        if (sensorManager == null) return false;

        this.listener = listener;
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if (orientationSensor == null) {
            BikeLogger.logWarn(TAG, "startOrientationSensor: orientation sensor is null.");
            // The fallback pair is looked up only when no orientation sensor exists.
            accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            magnetometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }

        // With no sensor at all this instance disables itself and drops the singleton, so the next
        // getInstance builds a fresh helper that queries the sensor service again.
        if (orientationSensor == null && accelerometerSensor == null && magnetometerSensor == null) {
            BikeLogger.logDebug(TAG, "startOrientationSensor: no compass sensor can use !");
            sensorManager = null;
            sensorListener = null;
            release();
            return false;
        } else {
            if (orientationSensor != null) {
                sensorManager.registerListener(
                        sensorListener,
                        orientationSensor,
                        rate
                );
            }
            if (accelerometerSensor != null) {
                sensorManager.registerListener(
                        sensorListener,
                        accelerometerSensor,
                        rate
                );
            }
            if (magnetometerSensor != null) {
                sensorManager.registerListener(
                        sensorListener,
                        magnetometerSensor,
                        rate
                );
            }

            return true;
        }
    }

    public void stop() {
        if (sensorManager == null) return;
        if (orientationSensor != null) {
            sensorManager.unregisterListener(
                    sensorListener,
                    orientationSensor
            );
        }
        if (accelerometerSensor != null) {
            sensorManager.unregisterListener(
                    sensorListener,
                    accelerometerSensor
            );
        }
        if (magnetometerSensor != null) {
            sensorManager.unregisterListener(
                    sensorListener,
                    magnetometerSensor
            );
        }

        listener = null;
    }


    /**
     * One listener object serves every registered sensor and keeps the latest fallback readings
     * between events.
     */
    private SensorEventListener sensorListener = new SensorEventListener() {

        private float gravity[];
        private float geomagnetic[];
        // Set by the first orientation-sensor event; from then on accelerometer events no longer
        // produce headings.
        private boolean orientationReceived;

        @Override
        public void onAccuracyChanged(Sensor sensor, int acc) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            int sensorType = event.sensor.getType();

            if (sensorType == Sensor.TYPE_ORIENTATION) {
                orientationReceived = true;
                float degree = event.values[0];
                dispatchOrientation(degree);
            }

            if (sensorType == Sensor.TYPE_MAGNETIC_FIELD) {
                geomagnetic = event.values;
            }

            // Magnetic readings are only stored; a heading is computed on each accelerometer
            // event, and only once a magnetic reading has arrived.
            if (orientationReceived == false && sensorType == Sensor.TYPE_ACCELEROMETER) {

                gravity = event.values;

                if (gravity == null || geomagnetic == null) return;

                float[] R = new float[9];
                // getRotationMatrix returns false when the readings cannot give a matrix, for
                // example in free fall, and then no heading is sent.
                boolean result = SensorManager.getRotationMatrix(R, null, gravity, geomagnetic);
                if (result) {

                    float values[] = new float[3];
                    SensorManager.getOrientation(R, values);
                    // This azimuth spans -180 to 180; it is shifted to 0 to 360 to match
                    // orientation-sensor readings.
                    float degree = (float) Math.toDegrees(values[0]);
                    // For example an azimuth of -90 degrees becomes 270.
                    if (degree < 0) degree += 360;
                    dispatchOrientation(degree);
                }
            }

        }

        private void dispatchOrientation(float degree) {
            // A heading of exactly 0 is dropped and never reaches the listener.
            if (degree == 0) return;

            if (listener != null) {
                listener.onOrientationChanged(degree);
            }
        }
    };


    public interface OrientationListener {
        void onOrientationChanged(float degree);
    }

}
