/*
 * Derives per-step values from consecutive WorkoutSamples. Each update shifts the previous sample
 * into firstSample and stores the new one as lastSample. It then computes the distance, time,
 * average speed and acceleration between them. For sport type 8, read from remote preferences,
 * elevation change replaces horizontal distance. A reference sample moves only after a jump of
 * more than JUMP_THRESHOLD, and getDistanceFromRef reports that jump.
 */
package im.xingzhe.calc.data;

import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.settings.RemoteSharedPrefs;
import im.xingzhe.util.DistanceUtil;
import im.xingzhe.util.TimeUtil;

public class SpeedCalculator {

    private static final int JUMP_THRESHOLD = 4;    // 两个轨迹点之间的最小距离

    private WorkoutSample lastSample;
    private WorkoutSample firstSample;
    private WorkoutSample lastSignificantSample;

    private double speed;
    private long elapsedTime;
    private double averageSpeed;
    private double acceleration;
    private double distanceFromRef;

    public void update(WorkoutSample sample) {
        // copy writes into the existing target, so both fields reuse their objects. On the first
        // call both become copies of the same sample.
        firstSample = lastSample != null
                ? lastSample.copy(firstSample)
                : sample.copy(firstSample);
        lastSample = sample.copy(lastSample);
        double distance = DistanceUtil.getDistance(lastSample, firstSample);
        double elevationChange = DistanceUtil.getElevationChange(lastSample, firstSample);
        int sportType = ((BaseSharedPreference)RemoteSharedPrefs.getInstance()).getInt("key_sport_type", 3);
        if (sportType == 8) {
            distance = elevationChange;
        }
        speed = distance;
        elapsedTime = TimeUtil.getInterval(lastSample.getTime(), firstSample.getTime());
        // When the interval is zero, averageSpeed and acceleration keep the values from the
        // previous update.
        if (elapsedTime > 0) {
            averageSpeed = speed / elapsedTime;
            acceleration = (lastSample.getSpeed() - firstSample.getSpeed()) / elapsedTime;
        } else if (elapsedTime < 0) {
            elapsedTime = 0;
        }

        if (sportType == 8) {
            distanceFromRef = speed;
            return;
        }
        // The first update after reset only sets the reference, so distanceFromRef stays at 0.
        if (lastSignificantSample == null) {
            lastSignificantSample = sample.copy(null);
            return;
        }
        distanceFromRef = DistanceUtil.getDistance(lastSample, lastSignificantSample);
        // Example: a sample 3 m from the reference reports 0 and keeps the reference. A sample 5 m
        // away reports 5 and becomes the new reference.
        if (distanceFromRef > JUMP_THRESHOLD) {
            lastSignificantSample = lastSample.copy(lastSignificantSample);
        } else {
            distanceFromRef = 0;
        }
    }

    public void reset() {
        lastSignificantSample = null;
        firstSample = null;
        lastSample = null;

        speed = 0;
        elapsedTime = 0;
        averageSpeed = 0;
        acceleration = 0;
        distanceFromRef = 0;
    }

    /**
     * 两个样本点之间的距离
     * @see #getAverageSpeed()
     * @return
     */
    public double getSpeed() {
        return speed;
    }

    /**
     * 两个样本点间隔时间
     * @return
     */
    public long getElapsedTime() {
        return elapsedTime;
    }

    /**
     * 两个样本点之间的平均速度
     * @see #getSpeed()
     * @return
     */
    public double getAverageSpeed() {
        return averageSpeed;
    }

    /**
     * 加速度。
     * <p/>加速度可能为负数！
     * @return
     */
    public double getAcceleration() {
        return acceleration;
    }

    public WorkoutSample getFirstSample() {
        return firstSample;
    }

    public WorkoutSample getLastSample() {
        return lastSample;
    }

    public double getDistanceFromRef() {
        return distanceFromRef;
    }
}
