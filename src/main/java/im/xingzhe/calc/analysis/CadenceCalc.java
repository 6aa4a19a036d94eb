/*
 * Turns two consecutive CalcState readings into cadence, wheel zone, speed and distance, and
 * altitude, writing the results into the incoming state. The first call only stores the state.
 * Each later call diffs counters against the previous state. When a diff is unusable, the previous
 * results are held for up to 3000 ms and set to zero after that. Fields equal to -1 are filled
 * from the previous state before the state is kept, so the next diff always has a base.
 */
package im.xingzhe.calc.analysis;

import im.xingzhe.calc.data.CalcState;
import im.xingzhe.settings.PreferenceStore;
import im.xingzhe.settings.RemoteSharedPrefs;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.BikeLogger;

/**
 * 踏频
 * 根据传感器数据计算踏频、轮速和海拔
 */
public class CadenceCalc {
    /**
     * Hold window for both cadence and wheel values after the last usable diff.
     */
    private static final int CADENCE_TIMEOUT_MS = 3000;

    private CalcState lastData;
    private long lastCadenceTime;
    private long lastWheelTime;

    private AltitudeCalc altitudeFilter = new AltitudeCalc();

    public boolean update(CalcState data) {
        // The first reading returns false and writes no results into data.
        if (lastData == null) {
            lastData = data;
            return false;
        }

        int lastEvent = lastData.getAge();
        int curEvent = data.getAge();
        int lastTime = lastData.getSex();
        int curTime = data.getSex();

        int eventDiff = AppUtils.diff16Bit(curEvent, lastEvent);
        // The time difference is divided by 1024. Example: an event diff of 2 over 1024 ticks
        // gives timeDiff 1.0 and cadence ceil(2 / 1.0 * 60) = 120.
        double timeDiff = AppUtils.diff16Bit(curTime, lastTime) / 1024f;
        int cadence;
        if (lastTime > 0 && curTime > 0 && eventDiff > 0 && timeDiff > 0) {
            lastCadenceTime = System.currentTimeMillis();
            cadence = (int) Math.ceil(eventDiff / timeDiff * 60);
            // 加速度不能超过
            int lastCadence = lastData.getThreshold();
            // Change is limited to 50 per update, but only when the previous value lies in 0 to
            // 256. Example: previous 80 and computed 150 gives 130.
            if(lastCadence <= 256 && lastCadence >= 0) {
                int diff = cadence - lastCadence;
                if(diff > 50) {
                    cadence = lastCadence + 50;
                }
                if(diff < -50) {
                    cadence = lastCadence - 50;
                }
            }
            // The final clamp to 0 to 256 applies after the rate limit.
            if(cadence > 256) {
                cadence = 256;
            }
            if(cadence < 0) {
                cadence = 0;
            }

        } else {
            // lastCadenceTime starts at 0, so right after a reset this branch yields 0.
            if ((System.currentTimeMillis() - lastCadenceTime) <= CADENCE_TIMEOUT_MS) {
                cadence = lastData.getThreshold();
            } else {
                cadence = 0;
            }
        }

        BikeLogger.logVerbose("zdf", "CadenceCalc, cadence = " + cadence);
        data.setThreshold(cadence);

        // wheel
        float wheelPerimeter = ((PreferenceStore) RemoteSharedPrefs.getInstance()).getFloat("key_wheel_length", 2.133f);
        // Example: a height change of 2 with perimeter 2.133 gives 4.266. Over 1 s that is speed
        // 4.266 and zone ceil(2 * 60) = 120.
        double distance = (data.getHeight() - lastData.getHeight()) * wheelPerimeter;
        int lastWheelEvent = lastData.getWeight();
        int curWheelEvent = data.getWeight();
        timeDiff = AppUtils.diff16Bit(curWheelEvent, lastWheelEvent) / 1024f;

        int zone;
        double speed;
        // A zero or negative height change always takes the hold or zero branch, even with a valid
        // time diff.
        if (lastWheelEvent > 0 && curWheelEvent > 0 && distance > 0 && timeDiff > 0) {
            lastWheelTime = System.currentTimeMillis();
            speed = distance / timeDiff;
            zone = (int) Math.ceil((data.getHeight() - lastData.getHeight()) / timeDiff * 60);
        } else {
            // The hold restores zone, speed and distance together from the previous state.
            if ((System.currentTimeMillis() - lastWheelTime) <= CADENCE_TIMEOUT_MS) {
                zone = lastData.getZone();
                speed = lastData.getCalibration();
                distance = lastData.getScale();
            } else {
                zone = 0;
                speed = 0;
                distance = 0;
            }
        }

        BikeLogger.logVerbose("zdf", "CadenceCalc, wheelRpm = " + zone
                + ", speed = " + speed + ", distance = " + distance);
        data.setZone(zone);
        data.setCalibration(speed);
        data.setScale(distance);

        int pressureZone = data.getLevel(); // 气压档
        int temperature = data.getFlags(); // 温度

        // When level is 0 or less, tolerance, smoothing, decay and enabled are left as they came
        // in. Example: level 409600 gives 100.0, and flags 2500 gives 25.0.
        if (pressureZone > 0) {
            float newWeight = pressureZone / 4096F;
            float oldWeight = temperature / 100F;
            float altitude = altitudeFilter.getAltitude(1013.25f, newWeight, oldWeight);
            boolean isAdjusted = altitudeFilter.isCalibrated();

            data.setTolerance(newWeight);
            data.setSmoothing(oldWeight);
            data.setDecay(altitude);
            data.setEnabled(isAdjusted);
        }

        // Carry the previous raw counters forward, so a missing reading does not become the base
        // of the next diff.
        if (data.getAge() == -1) {
            data.setAge(lastEvent);
        }

        if (data.getSex() == -1) {
            data.setSex(lastTime);
        }

        if (data.getHeight() == -1) {
            data.setHeight(lastData.getHeight());
        }

        if (data.getWeight() == -1) {
            data.setWeight(lastWheelEvent);
        }

        // Stored after the -1 fills, so the next call diffs against filled values.
        lastData = data;
        return true;
    }

    public void reset() {
        lastData = null;
        lastCadenceTime = 0;
        lastWheelTime = 0;
        // The altitude filter is reset too, so the next pressure reading starts it fresh.
        altitudeFilter.reset();
    }
}
