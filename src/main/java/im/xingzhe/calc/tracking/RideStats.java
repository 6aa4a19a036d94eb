/*
 * Accumulates ride statistics from stored trackpoints one at a time. Distance comes from the
 * difference in wheel-revolution counts, and elevation and grade come from an ElevationGradeCalc,
 * split into up, flat and down distance and duration. The first point only primes the wheel count
 * and time; a later point that AppUtils rejects still moves that reference but adds nothing more.
 * reset clears every field and the three helpers for reuse.
 */
package im.xingzhe.calc.tracking;

import im.xingzhe.calc.data.WorkoutSample;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.model.database.Workout;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.Enums;
import im.xingzhe.calc.analysis.ElevationGradeCalc;
import im.xingzhe.calc.correction.LowPassAltitudeFilter;
import im.xingzhe.calc.correction.SpeedLimiter;

/**
 * 动态实时计算
 */
public class RideStats {

    private ElevationGradeCalc gradeCalc = new ElevationGradeCalc();
    private LowPassAltitudeFilter powerFilter = new LowPassAltitudeFilter();
    private SpeedLimiter speedFilter = new SpeedLimiter();
    /* rounds of wheel revolution*/
    private long lastWheelSum = 0;
    /* time from device in unix mills(millisecond) */
    private long lastTime = 0;
    /**
     * Valid distance in millimetres; until it passes 50 000, that is 50 m, elevation and grade
     * count as 0.
     */
    private long distanceAccum = 0;
    private int maxCadence = 0;
    private int minCadence = 0;
    private int avgCadence = 0;
    private int maxHeartrate = 0;
    private int minHeartrate = 0;
    private int avgHeartrate = 0;
    private int maxPower = 0;
    private int upElevation = 0;
    private int downElevation = 0;
    private int maxGrade = 0;
    private int minGrade = 0;
    private double upDistance = 0;
    private double flatDistance = 0;
    private double downDistance = 0;
    private long upDuration = 0;
    private long flatDuration = 0;
    private long downDuration = 0;


    public void addTrackpoint(Trackpoint trackPoint) {

        // Maximum cadence is taken from every point, including the priming point and points later
        // rejected as invalid.
        int cadence = trackPoint.getCadence();
        if (cadence > maxCadence) {
            maxCadence = cadence;
        }

        /* no previous point yet: only remember wheel count and time */
        if (lastTime == 0) {
            lastWheelSum = trackPoint.getSumWheel();
            lastTime = trackPoint.getTime();
            return;
        }

        long sumWheels = trackPoint.getSumWheel();
        long time = trackPoint.getTime();
        // Distance uses 1.593 m per wheel turn, and duration is rounded to whole seconds: 10 turns
        // over 4 600 ms give 15.93 m and 5 s.
        long wheelRev = sumWheels - lastWheelSum;
        long duration = Math.round((time - lastTime) / 1000.0);



        double distance = wheelRev * 1.593F; //in meters, 1.593 m per wheel revolution
        if (duration < 1) {
        } else if (duration < 10) {
        } else {
        }
        // The reference moves on before the validity check, so a rejected point's distance is
        // dropped rather than carried to the next point.
        lastWheelSum = sumWheels;
        lastTime = time;
        if (!AppUtils.isValidTrackpoint(trackPoint)) {
            return;
        }

        // Accumulated in millimetres so the fraction is kept: 15.93 m adds 15930.
        distanceAccum += Math.round(distance * 1000);

        // The workout only names the sources, which the grade calculator does not read.
        gradeCalc.addPoint(new WorkoutSample(trackPoint, new Workout()));
        float elevation = gradeCalc.getElevation();
        float curGrade = gradeCalc.getGrade();
        // filter.
        if (distanceAccum <= 50 * 1000) {
            elevation = 0f;
            curGrade = 0f;
        }

        // Distance and time of the point go to the road type of its elevation change.
        switch (toRoadType((int) elevation)) {
            case Up:
                upDistance += distance;
                upDuration += duration;
                break;
            case Down:
                downDistance += distance;
                downDuration += duration;
                break;
            default:
                flatDistance += distance;
                flatDuration += duration;
        }

        // The compound assignment truncates the float sum back to int: 5 plus 2.7 stores 7, and
        // downElevation keeps the negative values as they come, so 0 plus -1.5 stores -1.
        if (elevation > 0) {
            upElevation += elevation;
        } else if (elevation < 0) {
            downElevation += elevation;
        }

        // Because of the else-if, a point updates at most one of the two; values are truncated
        // toward zero, so 3.8 stores 3, and starting from 0 the maximum stays at least 0 and the
        // minimum at most 0.
        if (curGrade > maxGrade) {
            maxGrade = (int) curGrade;
        } else if (curGrade < minGrade) {
            minGrade = (int) curGrade;
        }
    }

    /**
     * ±1 boundaries: 2 is Up, -2 is Down, and -1 to 1 is Flat; the caller truncates elevation
     * first, so 1.9 is Flat.
     */
    private Enums.RoadType toRoadType(int elevation) {

        Enums.RoadType roadType = Enums.RoadType.Flat;
        if (elevation > 1) {
            roadType = Enums.RoadType.Up;
        } else if (elevation < -1) {
            roadType = Enums.RoadType.Down;
        }
        return roadType;
    }

    public int getMaxCadence() {
        return maxCadence;
    }

    /**
     * Reads the sum and count from the workout's stored trackpoints rather than from this object,
     * with integer division and 0 when there are none: a sum of 1 000 over 12 points gives 83.
     */
    public int getAvgCadenceOf(long workoutId) {

        long sum = Trackpoint.getCadenceSumByWorkout(workoutId);
        long count = Trackpoint.getCadenceCountByWorkout(workoutId);
        return (count > 0) ? (int) (sum / count) : 0;
    }

    public int getMinCadence() {
        return minCadence;
    }

    public int getAvgCadence() {
        return avgCadence;
    }

    public int getMaxHeartrate() {
        return maxHeartrate;
    }

    public int getMinHeartrate() {
        return minHeartrate;
    }

    public int getAvgHeartrate() {
        return avgHeartrate;
    }

    public int getMaxPower() {
        return maxPower;
    }

    public double getUpDistance() {
        return upDistance;
    }

    public double getFlatDistance() {
        return flatDistance;
    }

    public double getDownDistance() {
        return downDistance;
    }

    public long getUpDuration() {
        return upDuration;
    }

    public long getFlatDuration() {
        return flatDuration;
    }

    public long getDownDuration() {
        return downDuration;
    }

    public int getUpElevation() {
        return upElevation;
    }

    public int getDownElevation() {
        return downElevation;
    }

    public int getMaxGrade() {
        return maxGrade;
    }

    public int getMinGrade() {
        return minGrade;
    }

    /**
     * Setting lastTime back to 0 makes the next point prime the wheel count again instead of
     * adding distance.
     */
    public void reset() {
        lastWheelSum = 0;
        lastTime = 0;
        distanceAccum = 0;
        maxCadence = 0;
        minCadence = 0;
        avgCadence = 0;

        maxHeartrate = 0;
        minHeartrate = 0;
        avgHeartrate = 0;

        maxPower = 0;

        upElevation = 0;
        downElevation = 0;
        maxGrade = 0;
        minGrade = 0;
        upDistance = flatDistance = downDistance = 0;
        upDuration = flatDuration = downDuration = 0;

        gradeCalc.reset();
        powerFilter.reset();
        speedFilter.reset();
    }
}
