/*
 * Keeps a compass heading from the accelerometer and magnetometer, and an altitude from the
 * barometer, for callers to poll. init must run first to fetch the sensor manager and the sensors.
 * The register methods then attach one shared listener, which low-pass filters the gravity and
 * magnetic vectors and recomputes the azimuth on each accelerometer sample, and converts each
 * pressure reading to an altitude. release unregisters that listener from every sensor and drops
 * the references.
 */
package im.xingzhe.settings;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 方位传感器工具类
 */
public class SystemSensorManager {

    private final static String TAG = "SystemSensorManager";

    private static volatile SystemSensorManager instance;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    private Sensor barometer;
    private float altitude = 0;
    private boolean barometerRegistered = false;

    /**
     * Each new sample contributes 10% and the previous smoothed value 90%. For example, a stored z
     * of 9.8 and a reading of 10.0 become 0.9·9.8 + 0.1·10.0 = 9.82.
     */
    private final float lowPassAlpha = 0.1f;
    private final float lowPassKeep = 1 - lowPassAlpha;

    /**
     * Seed vectors, gravity along z and the magnetic field along x, so a rotation matrix can be
     * built before the filters settle.
     */
    private float[] gravity = new float[] {0f, 0f, 9.8f};
    private float[] geomagnetic = new float[] {0.5f, 0f, 0f};

    public static SystemSensorManager getInstance() {
        if (instance == null) {
            synchronized (SystemSensorManager.class) {
                if (instance == null) {
                    instance = new SystemSensorManager();
                }
            }
        }
        return instance;
    }

    public static void destroy() {
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }

    private SystemSensorManager() {
    }

    public void init(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        barometer = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
    }

    private void release() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        sensorManager = null;
        accelerometer = null;
        magnetometer = null;
        barometer = null;
    }


    /**
     * Registers nothing unless init has run and both the accelerometer and the magnetometer exist.
     */
    public void registerMotionSensors() {
        if (sensorManager == null || accelerometer == null || magnetometer == null) {
            return;
        }

        sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(sensorListener, magnetometer, SensorManager.SENSOR_DELAY_UI);
    }

    public void unregisterMotionSensors() {
        if (sensorManager == null || accelerometer == null || magnetometer == null || sensorListener == null) {
            return;
        }

        sensorManager.unregisterListener(sensorListener, accelerometer);
        sensorManager.unregisterListener(sensorListener, magnetometer);
    }

    /**
     * The flag keeps repeated calls from registering the barometer twice.
     */
    public void registerBarometer() {
        if (barometerRegistered) {
            return;
        }

        if (sensorManager == null) {
            return;
        }

        sensorManager.registerListener(sensorListener, barometer, SensorManager.SENSOR_DELAY_NORMAL);
        this.barometerRegistered = true;
    }

    public void unregisterBarometer() {
        if (!barometerRegistered) {
            return;
        }

        if (sensorManager == null || barometer == null || sensorListener == null) {
            return;
        }

        sensorManager.unregisterListener(sensorListener, barometer);
        this.barometerRegistered = false;

    }

    public boolean hasBarometer() {
        return barometer != null;
    }

    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            int type = event.sensor.getType();
            float[] values = event.values;
            switch(type) {
                case Sensor.TYPE_ACCELEROMETER:
                    lowPass( event.values , gravity , gravity );
                    updateAzimuth();
                    break;
                case Sensor.TYPE_PRESSURE:
                    final float pressure = values[0];
                    // Converts hPa to meters against standard sea-level pressure, so a reading of
                    // 1013.25 hPa gives 0; no local calibration is applied.
                    altitude = SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, pressure);
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    lowPass( event.values , geomagnetic , geomagnetic );
                    break;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Works in place when lastOutput and output are the same array, as both callers pass. Only the
     * first three components are read.
     */
    private void lowPass( float[] input , float[] lastOutput , float[] output ) {
        output[0] = lowPassKeep * lastOutput[0] + lowPassAlpha * input[0];
        output[1] = lowPassKeep * lastOutput[1] + lowPassAlpha * input[1];
        output[2] = lowPassKeep * lastOutput[2] + lowPassAlpha * input[2];
    }

    private float azimuth = 0f;
    /**
     * Built from the filtered vectors. getOrientation's first value is the azimuth in radians, so
     * the stored heading ranges from -180 to 180 degrees.
     */
    private void updateAzimuth() {
        final float[] values = new float[3];
        final float[] R  = new float[9];

        SensorManager.getRotationMatrix(R, null , gravity, geomagnetic);

        SensorManager.getOrientation(R, values);
        azimuth = (float)Math.toDegrees(values[0]);

    }

    /**
     * Stays 0 until the first accelerometer event arrives.
     */
    public float getAzimuth() {
        return azimuth;
    }

    /**
     * Stays 0 until the first pressure event arrives.
     */
    public float getAltitude() {
        return altitude;
    }
}
