/*
 * Each added sample goes into a window created with a limit of 8, then elevation and grade are
 * recomputed. Elevation adds up per-sample distance and altitude until the sum passes a length set
 * by sport type. It then reports the difference between this segment's trimmed average altitude
 * and the previous one, and 0 on every other call. Grade compares the newest sample with an
 * earlier one at least three positions back and more than 8 away. It is then smoothed with weights
 * 0.2 new and 0.8 old, so it moves gradually and never jumps.
 */
package im.xingzhe.calc.analysis;

import im.xingzhe.calc.data.WorkoutSample;
import im.xingzhe.settings.PreferenceStore;
import im.xingzhe.settings.RemoteSharedPrefs;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.GeoUtils;
import im.xingzhe.util.LimitedLinkedList;

/**
 * 计算高程和坡度
 * - 高程： 按分段距离内定位点平均海拔的变化计算
 * - 坡度： 根据GPS信号计算
 */
public class ElevationGradeCalc {

    private static final float MIN_ALTITUDE_OFFSET = 0.2f; // 最小累计高差
    private static final float MIN_SEGMENT_DISTANCE = 8f;
    /**
     * Sentinel meaning no value yet, for the min, max and last average altitudes.
     */
    private static final float NO_ALTITUDE = -50000;
    private static final float SEGMENT_LENGTH_DEFAULT = 350f;
    private static final float SEGMENT_LENGTH_SPORT2 = 200f;
    private static final float SEGMENT_LENGTH_SPORT1 = 150f;
    private static final int MIN_SEGMENT_COUNT = 4; // 最小累计定位点个数

    /**
     * Example: grade 5 and a new value of 10 give 0.8 * 5 + 0.2 * 10 = 6.
     */
    private final float newWeight = 0.2f; // 新数据权重
    private final float oldWeight = 1 - newWeight; // 旧数据权重
    private static final int MAX_GRADE = 20;

    private LimitedLinkedList<WorkoutSample> recentPoints = new LimitedLinkedList<>(8);
    private double segmentDistanceSum;
    private double segmentAltitudeSum;
    private double minSegmentAltitude = NO_ALTITUDE;
    private double maxSegmentAltitude = NO_ALTITUDE;
    private int segmentCount;
    private float lastAverageAltitude = NO_ALTITUDE;

    private float elevation;
    private float grade;


    public void addPoint(WorkoutSample point) {
        recentPoints.add(point);
        calcElevation();
        calcGrade();
    }

    private void calcGrade() {
        if (recentPoints == null || recentPoints.size() < 2) {
            updateGrade(0f);
            return;
        }

        // 移动距离超过MIN_SEGMENT_DISTANCE的点
        WorkoutSample last = recentPoints.getLast();
        WorkoutSample before = null;
        final int size = recentPoints.size();
        double distance = 0;
        int count = 1;
        // Inside the body count runs from 2 to size, so the index size - count walks from the
        // previous sample back to the oldest. Requiring count >= 4 means a candidate is at least
        // three positions before the newest. Example: with size 8, the first candidate is index 4.
        while (count ++ < size) {
            distance = GeoUtils.distance(last, recentPoints.get(size - 1 - count + 1));
            if (distance > MIN_SEGMENT_DISTANCE && count >= MIN_SEGMENT_COUNT) {
                before = recentPoints.get(size - 1 - count + 1);
                break;
            }
        }

        // No qualifying sample gives a target of 0, so the grade decays toward zero by a factor of
        // 0.8 per call.
        if ((distance == 0) || (before == null)) {
            updateGrade(0f);
            return;
        }

        BikeLogger.logVerbose("zdf", "[ElevationGradeCalc] calc, distance = " + distance
                + ", size = " + size + ", count = " + count);

        float offsetAltitude = (float) (last.getAltitude() - before.getAltitude());
        BikeLogger.logVerbose("zdf", "[ElevationGradeCalc] calc, offset = " + offsetAltitude);
        float curGrade = 0f;
        // An altitude difference of 0.2 or less gives a target of 0.
        if((Math.abs(offsetAltitude) > MIN_ALTITUDE_OFFSET && distance > MIN_SEGMENT_DISTANCE)) {
            // Example: an offset of 2 over a distance of 40 gives 5.
            curGrade = (float) (offsetAltitude / distance * 100);
            BikeLogger.logVerbose("zdf", "[ElevationGradeCalc] calc, curGrade = " + curGrade);
            if (Math.abs(curGrade) > MAX_GRADE) { // 计算结果不可信时保持不变
                // Using the current grade as the target makes smooth return it unchanged.
                curGrade = grade;
            }
        }

        updateGrade(curGrade);
    }

    /**
     * 按分段距离累计定位点海拔，分段结束时取去掉最高和最低点后的平均海拔，
     * 以相邻两段平均海拔之差作为高程变化。
     */
    private void calcElevation() {
        if (recentPoints == null || recentPoints.size() < 2) {
            elevation = 0;
            return;
        }

        WorkoutSample last = recentPoints.getLast();
        // Only the distance from the immediately previous sample is added to the segment.
        final double segDistance = GeoUtils.distance(last, recentPoints.get(recentPoints.size() - 2));
        final double segAltitude = last.getAltitude();

        segmentDistanceSum += segDistance;
        segmentAltitudeSum += segAltitude;
        // The first sample of a segment replaces the sentinel; later ones update the min or max.
        minSegmentAltitude = minSegmentAltitude == NO_ALTITUDE ? segAltitude : Math.min(minSegmentAltitude, segAltitude);
        maxSegmentAltitude = maxSegmentAltitude == NO_ALTITUDE ? segAltitude : Math.max(maxSegmentAltitude, segAltitude);
        segmentCount++;

        BikeLogger.logDebug("zdf", "[ElevationGradeCalc] calcElevation, segDistanceSum = " + segmentDistanceSum);
        if (segmentDistanceSum > getSegmentLength()) {
            float avgAltitude;
            // Beyond two samples, one minimum and one maximum are dropped. Example: 100, 102, 101,
            // 110, 99 sum to 512; minus 99 and 110 leaves 303, and 303 / 3 = 101.
            if (segmentCount <= 2) {
                avgAltitude = (float) (segmentAltitudeSum / segmentCount);
            } else {
                avgAltitude = (float) ((segmentAltitudeSum - minSegmentAltitude - maxSegmentAltitude) / (segmentCount - 2));
            }

            float lastAvgAltitude = lastAverageAltitude;
            lastAverageAltitude = avgAltitude;

            // The first segment completed after a reset has no previous average, so it reports 0.
            elevation = lastAvgAltitude == NO_ALTITUDE ? 0f : avgAltitude - lastAvgAltitude;

            BikeLogger.logDebug("zdf", "[ElevationGradeCalc] #### calcElevation, elevation = " + elevation
                    + ", avgAltitude = " + avgAltitude + ", lastAvgAltitude = " + lastAvgAltitude);

            // All accumulators restart empty; the sample that closed the segment is not counted in
            // the next one.
            segmentDistanceSum = 0;
            segmentAltitudeSum = 0;
            minSegmentAltitude = NO_ALTITUDE;
            maxSegmentAltitude = NO_ALTITUDE;
            segmentCount = 0;
        } else {
            // 分段未结束，高程变化为0
            elevation = 0;
            BikeLogger.logDebug("zdf", "[ElevationGradeCalc] calcElevation, segAltitudeSum = " + segmentAltitudeSum
                    + ", segCount = " + segmentCount);
        }
    }

    private void updateGrade(float curGrade) {
        grade = smooth(grade, curGrade);
    }

    private double getSegmentLength() {
        // Sport type 2 uses 200, type 1 uses 150, and any other type uses 350.
        int type = ((PreferenceStore) RemoteSharedPrefs.getInstance()).getInt("key_sport_type", 3);
        switch (type) {
            case 2:
                return SEGMENT_LENGTH_SPORT2;
            case 1:
                return SEGMENT_LENGTH_SPORT1;
            default:
                return SEGMENT_LENGTH_DEFAULT;
        }
    }

    public float getElevation() {
        return elevation;
    }

    public float getGrade() {
        return grade;
    }

    public void reset() {
        recentPoints.clear();
        // Clearing the last average makes the next completed segment report 0 elevation.
        lastAverageAltitude = NO_ALTITUDE;
        segmentDistanceSum = 0;
        segmentAltitudeSum = 0;
        minSegmentAltitude = NO_ALTITUDE;
        maxSegmentAltitude = NO_ALTITUDE;
        segmentCount = 0;

        elevation = 0f;
        grade = 0;
    }

    private float smooth(float old, float cur) {
        return oldWeight * old + newWeight * cur;
    }
}
