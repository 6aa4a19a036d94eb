/*
 * Counts steps for listeners, either from the hardware step counter or, when that sensor is absent
 * or the platform is older than KitKat, by finding peaks in accelerometer samples. start picks the
 * source and registers this object as the sensor listener. onSensorChanged turns each event into a
 * running stepCount and pushes it to every registered StepListener, and stop unregisters. The
 * instance is a lazily created singleton; destroy stops it, clears its listeners and drops it, so
 * the next getInstance builds a fresh one with the default threshold.
 */
package im.xingzhe.settings;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import im.xingzhe.App;
import im.xingzhe.util.BikeLogger;

import java.util.ArrayList;
import java.util.List;

public class StepCounterManager implements SensorEventListener {

    private static final String TAG = "StepCounterManager";

    private static StepCounterManager instance;

    //计步管理器中计步监听器接口
    public interface StepListener {
        void onStep(int step);
    }

    //各步长取值
    private float[] thresholds = new float[]{1.9753f, 2.963f, 4.4444f, 6.6667f,
            10.0f, 15.0f, 22.5f, 33.75f, 50.625f};
    /**
     * The peak-to-valley thresholds grow by a factor of 1.5 per level (1.9753 × 1.5 = 2.963, and
     * so on up to 50.625); the default, index 4, is 10.0.
     */
    private float stepThreshold = thresholds[4];
    //步数
    private int stepCount;

    //上一次传感器的值
    private float[] lastValues = new float[3 * 2];
    //加权值
    private float halfScale;

    private float[] filterWeights = new float[2];

    /**
     * The detector reads and writes only index 0 of this array and of the other six-slot arrays.
     */
    private float[] lastSigns = new float[3 * 2];
    private float[][] peakValues = {new float[3 * 2], new float[3 * 2]};
    private float[] amplitudes = new float[3 * 2];

    /**
     * Holds the type of the extreme that last produced a step: 0 for a valley, 1 for a peak. It is
     * -1 when no step has been counted yet or the last large swing was rejected.
     */
    private int lastPeakIndex = -1;

    //步伐开始时的步数
    private int baselineStepCount;

    private List<StepListener> listeners;

    private boolean listening = false;

    /**
     * Sixty seconds in microseconds, which lets the system batch step-counter events for up to
     * that long.
     */
    private static final int MAX_REPORT_LATENCY_US = 60000000;

    public static StepCounterManager getInstance() {
        if (instance == null) {
            instance = new StepCounterManager();
        }
        return instance;
    }
    public static void destroy() {
        if (instance != null) {
            instance.reset();
        }
        instance = null;
    }
    private void reset() {
        if (listening) {
            stop();
        }
        listeners.clear();
    }

    private StepCounterManager() {
        listeners = new ArrayList<>();
        init();
    }

    /**
     * Resets stepCount to 0 and returns true once a source is registered, or at once if already
     * listening. Returns false and leaves listening false when the device has neither sensor.
     */
    public boolean start() {

        if (listening) {
            return true;
        }

        stepCount = 0;
        SensorManager sensorManager = (SensorManager) App.getInstance().getSystemService(Context
                .SENSOR_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Sensor countSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            if (countSensor != null) {
                // The step counter reports steps since boot, so -1 marks that the first event
                // after start must only capture a baseline.
                baselineStepCount = -1;
                sensorManager.registerListener(this, countSensor, SensorManager
                        .SENSOR_DELAY_NORMAL, MAX_REPORT_LATENCY_US);
                listening = true;
                BikeLogger.logInfo(TAG, "start step count sensor");
                return true;
            }
        }

        Sensor acceleration = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (acceleration != null) {
            // Uses the fastest delivery because the detector compares consecutive samples to find
            // each turning point of the signal.
            sensorManager.registerListener(this, acceleration, SensorManager.SENSOR_DELAY_FASTEST);
            listening = true;
            BikeLogger.logInfo(TAG, "start step count by accelerometer sensor");
            return true;
        }

        return false;
    }

    public void stop() {
        if (listening) {
            SensorManager sensorManager = (SensorManager) App.getInstance().getSystemService(Context.SENSOR_SERVICE);
            sensorManager.unregisterListener(this);
            listening = false;
        }
    }

    /**
     * halfScale is 240. The Y weight is -(240 × 0.016666668) = -4.0, and it is the one applied to
     * accelerometer data; the X weight is not read.
     */
    private void init() {
        halfScale = 480 * 0.5f;
        filterWeights[SensorManager.DATA_X] = -(halfScale * 0.05098581f);
        filterWeights[SensorManager.DATA_Y] = -(halfScale * 0.016666668f);
    }

    /**
     * level must be 0 to 8; any other value throws ArrayIndexOutOfBoundsException.
     */
    public void setThresholdLevel(int level) {
        this.stepThreshold = thresholds[level];
    }

    public void addListener(StepListener listener) {
        synchronized (this) {
            listeners.add(listener);
        }
    }

    public void removeListener(StepListener listener) {
        synchronized (this) {
            listeners.remove(listener);
        }
    }

    private void notifyListeners() {
        for (StepListener listener: listeners) {
            listener.onStep(stepCount);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor source = event.sensor;
        if (source.getType() == Sensor.TYPE_STEP_COUNTER) {
            // Event values are floats, and a value above the int range cannot be cast
            // meaningfully, so it is dropped.
            if (event.values[0] > Integer.MAX_VALUE)
            {
                BikeLogger.logWarn(TAG, "probably not a real value: " + event.values[0]);
                return;

            }

            int step = (int)event.values[0];

            if (step >= 0) {
                // On the first reading stepCount stays 0, but listeners are still notified with 0.
                // Later readings count from the baseline: a baseline of 5000 and a reading of 5023
                // give 23.
                if (baselineStepCount < 0) {
                    baselineStepCount = step;
                } else {
                    stepCount = step - baselineStepCount;
                }
                notifyListeners();
            }

        } else {
            int j = (source.getType() == Sensor.TYPE_ACCELEROMETER) ? 1: 0;
            if (j == 1) {
                float vSum = 0;
                //三轴加权计算方案
                for (int i = 0; i < 3; i ++) {
                    // Maps each axis as 240 − 4·a and averages the three. At rest with (0, 0, 9.8)
                    // this gives (240 + 240 + 200.8) / 3 ≈ 226.93.
                    final float v = halfScale + event.values[i] * filterWeights[j];
                    vSum += v;
                }
                float v = vSum / 3;
                //极大值标记
                float direction = (v > lastValues[0] ? 1 : (v < lastValues[0] ? -1 : 0));
                //与上一次方向改变则认为记录一次
                if (direction == -lastSigns[0]) {
                    // If the signal is rising now, the previous sample was a valley (type 0); if
                    // it is falling, it was a peak (type 1). diff is measured against the last
                    // stored extreme of the other type.
                    int extType = (direction > 0 ? 0 : 1);
                    peakValues[extType][0] = lastValues[0];
                    float diff = Math.abs(peakValues[extType][0] - peakValues[1 - extType][0]);
                    //峰谷差值大于步长阈值,认为有效峰谷
                    if (diff > stepThreshold) {
                        // For example, a diff of 15 with a previous amplitude of 12 passes both
                        // ratio tests (15 > 8 and 12 > 5). Because the amplitude starts at 0, the
                        // first swing above the threshold is never counted.
                        boolean isAlmostAsLargeAsPrevious = diff > (amplitudes[0] * 2 / 3);
                        boolean isPreviousLargeEnough = amplitudes[0] > (diff / 3);
                        // After a step is counted at one extreme type, the next large extreme of
                        // the other type fails this test and resets lastPeakIndex to -1. As a
                        // result, steps are counted at most at every other extreme.
                        boolean isNotContra = (lastPeakIndex != (1 - extType));
                        //同时满足上述条件才计为一次步数
                        if (isAlmostAsLargeAsPrevious && isPreviousLargeEnough && isNotContra) {
                            stepCount++;
                            notifyListeners();
                            lastPeakIndex = extType;
                        } else {
                            lastPeakIndex = -1;
                        }
                    }
                    // The amplitude is stored even for swings below the threshold, so small swings
                    // lower the bar that the next swing is compared against.
                    amplitudes[0] = diff;
                }
                lastSigns[0] = direction;
                lastValues[0] = v;

            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

}
