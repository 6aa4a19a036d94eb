/*
 * Splits a workout into kilometre segments and stores each as a pace point: type 1 for a full
 * kilometre, 2 at the half-marathon distance (21097.5 m), 3 at the full-marathon distance (42195
 * m), and 4 for an open segment saved when the work status is 32. paceIndex counts completed
 * kilometres, so segment distance is the workout distance minus paceIndex × 1000, while segment
 * time is the workout duration minus segmentStartDuration. initFromWorkout restores this state
 * from the last stored point, and calcEachKMInfo is then called once per sample. When one sample
 * jumps more than a kilometre past the previous one, the boundary point and its time are
 * interpolated between the two fixes.
 */
package im.xingzhe.calc.analysis;

import im.xingzhe.App;
import im.xingzhe.model.WorkoutDatabaseHelper;
import im.xingzhe.model.database.PacePoint;
import im.xingzhe.model.database.Workout;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.calc.data.LocationPoint;
import im.xingzhe.calc.data.WorkoutSample;

/**
 * 配速/分段计算器
 */
public class PaceSegmenter {

    /**
     * The previous sample's fix is the start of the interpolation line; while it is null, the
     * first call never interpolates.
     */
    private LocationPoint lastPoint;
    /**
     * Workout duration at which the current segment began.
     */
    private long segmentStartDuration;
    private int paceIndex = 0;
    /**
     * Segment distance and time seen on the previous call, used as the interpolation start.
     */
    private double lastSegmentDistance;
    private long lastSegmentDuration;
    private boolean isGoToHalfMarathon = false;
    private boolean isGoToFullMarathon = false;
    /**
     * Highest sample speed seen within the current segment.
     */
    private double eachKMMaxSpeed;

    public PaceSegmenter() {
        lastSegmentDuration = 0;
        lastSegmentDistance = 0d;
    }

    public void initFromWorkout(Workout workout) {
        workout.checkPacePoint();
        String uuid = workout.getUuid();
        PacePoint pacePoint = WorkoutDatabaseHelper.queryLastPacePoint(uuid);
        if (pacePoint != null) {
            isGoToHalfMarathon = WorkoutDatabaseHelper.hasHalfMarathonPoint(uuid);
            isGoToFullMarathon = WorkoutDatabaseHelper.hasFullMarathonPoint(uuid);
            
            if (App.getInstance().isDebugMode()) {
                BikeLogger.logVerbose("calc", "initEachInfo, pacePoint.getIndex() = " + pacePoint.getIndex()
                        + ", pacePoint.getType() = " + pacePoint.getType() + ", pacePoint.getDistance() = " + pacePoint.getDistance());
                BikeLogger.logVerbose("calc", "initEachInfo, isGoToHalfMarathon = " + isGoToHalfMarathon + ", isGoToFullMarathon = " + isGoToFullMarathon);
            }
            
            // A type 4 point is an open segment saved on status 32; its index is recovered and the
            // point deleted so the segment continues. Example: 3400 m with a saved 400 m partial
            // gives index 3, while a partial of 1000 m or more steps one index back.
            if (pacePoint.getType() == 4) {
                if (pacePoint.getDistance() < 1000) {
                    paceIndex = (int) (workout.getDistance() / 1000d);
                } else {
                    paceIndex = (int) (workout.getDistance() / 1000d) - 1;
                }
                // Backs the segment start up by the saved segment duration, so time already spent
                // in the segment keeps counting.
                segmentStartDuration = workout.getDuration() - pacePoint.getDuration();
                eachKMMaxSpeed = pacePoint.getMaxSpeed();
                
                try {
                    WorkoutDatabaseHelper.delete(pacePoint);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                paceIndex = (int) (workout.getDistance() / 1000d);
                segmentStartDuration = workout.getDuration() - pacePoint.getDuration();
                eachKMMaxSpeed = pacePoint.getMaxSpeed();
            }
        } else {
            // With no saved point the segment clock starts from the current duration, so the
            // segment's time is zero at this point.
            paceIndex = (int) (workout.getDistance() / 1000d);
            segmentStartDuration = workout.getDuration();
            eachKMMaxSpeed = 0;
        }
        if (App.getInstance().isDebugMode()) {
            BikeLogger.logVerbose("calc", "initEachInfo, paceIndex = " + paceIndex);
        }
    }

    public synchronized void calcEachKMInfo(Workout workout, WorkoutSample sample) {
        if (sample == null || sample.getGps() == null) return;
        LocationPoint point = sample.getGps();
        // Example: 2350 m with paceIndex 2 gives 350 m into the current segment.
        double segmentDistance = workout.getDistance() - paceIndex * 1000;
        long segmentDuration = workout.getDuration() - segmentStartDuration;
        eachKMMaxSpeed = Math.max(eachKMMaxSpeed, sample.getSpeed());
        // 半马/全马配速点
        if ((!isGoToHalfMarathon && workout.getDistance() >= 21097.5) || (!isGoToFullMarathon && workout.getDistance() >= 42195)) {
            if (App.getInstance().isDebugMode()) {
                BikeLogger.logVerbose("calc", "calcEachKMInfo, paceIndex = " + paceIndex + ", isGoToHalfMarathon = " + isGoToHalfMarathon
                        + ", isGoToFullMarathon = " + isGoToFullMarathon + ", workout.getDistance() = " + workout.getDistance()
                        + ", segmentDistance = " + segmentDistance + ", eachKMMaxSpeed = " + eachKMMaxSpeed);
            }
            PacePoint pacePoint = new PacePoint();
            pacePoint.setWorkoutUuid(workout.getUuid());
            pacePoint.setIndex(paceIndex);
            pacePoint.setSport(workout.getSport());
            if (!isGoToHalfMarathon && workout.getDistance() >= 21097.5) {
                isGoToHalfMarathon = true;
                pacePoint.setType(2);
            } else if (!isGoToFullMarathon && workout.getDistance() >= 42195) {
                isGoToFullMarathon = true;
                pacePoint.setType(3);
            }
            pacePoint.setLatitude(point.getLatitude());
            pacePoint.setLongitude(point.getLongitude());
            pacePoint.setAltitude(point.getAltitude());
            pacePoint.setTimestamp(point.getTime());
            pacePoint.setDistance(segmentDistance);
            pacePoint.setDuration(segmentDuration);
            pacePoint.setMaxSpeed(eachKMMaxSpeed);
            WorkoutDatabaseHelper.save(pacePoint);
        }
        // 统计每一公里
        while (lastPoint != null && segmentDistance - lastSegmentDistance > 1000) {
            // 最近一公里插值
            double percent = (1000 - lastSegmentDistance) / (segmentDistance - lastSegmentDistance);
            LocationPoint fixedPoint = new LocationPoint();
            fixedPoint.setStatus(point.getStatus());
            fixedPoint.setBearing(point.getBearing());
            fixedPoint.setAccuracy(point.getAccuracy());
            fixedPoint.setLatitude(lastPoint.getLatitude() * (1 - percent) + point.getLatitude() * percent);
            fixedPoint.setLongitude(lastPoint.getLongitude() * (1 - percent) + point.getLongitude() * percent);
            fixedPoint.setAltitude(lastPoint.getAltitude() * (1 - percent) + point.getAltitude() * percent);
            fixedPoint.setTime((long) (lastPoint.getTime() * (1 - percent) + point.getTime() * percent));
            PacePoint kmePacePoint = new PacePoint();
            kmePacePoint.setWorkoutUuid(workout.getUuid());
            kmePacePoint.setIndex(paceIndex);
            kmePacePoint.setSport(workout.getSport());
            kmePacePoint.setType(1);
            kmePacePoint.setLatitude(fixedPoint.getLatitude());
            kmePacePoint.setLongitude(fixedPoint.getLongitude());
            kmePacePoint.setAltitude(fixedPoint.getAltitude());
            kmePacePoint.setTimestamp(fixedPoint.getTime());
            kmePacePoint.setDistance(1000d);
            kmePacePoint.setDuration(lastSegmentDuration + (long) (percent * (segmentDuration - lastSegmentDuration)));
            // Uses the interpolated kilometre's mean speed, distance over duration, not a sampled
            // maximum.
            kmePacePoint.setMaxSpeed(kmePacePoint.getDistance() / kmePacePoint.getDuration());
            kmePacePoint.save();
            
            // Moves the segment start past the written kilometre and restarts from the
            // interpolated point at zero distance. In the example 500 m remain, so the loop ends
            // and the check below does not fire.
            segmentStartDuration += kmePacePoint.getDuration();
            segmentDistance -= 1000d;
            segmentDuration -= kmePacePoint.getDuration();
            lastPoint = fixedPoint;
            lastSegmentDistance = 0;
            lastSegmentDuration = 0;
            paceIndex++;
        }
        // 满一公里或运动状态为 32 时保存当前分段
        if (segmentDistance >= 1000 || workout.getWorkStatus() == 32) {
            if (App.getInstance().isDebugMode()) {
                BikeLogger.logVerbose("calc", "calcEachKMInfo, paceIndex = " + paceIndex + ", segmentDistance = " + segmentDistance
                        + ", eachKMMaxSpeed = " + eachKMMaxSpeed + ", workout.getWorkStatus() = " + workout.getWorkStatus());
            }
            PacePoint pacePoint = new PacePoint();
            pacePoint.setWorkoutUuid(workout.getUuid());
            pacePoint.setIndex(paceIndex);
            pacePoint.setSport(workout.getSport());
            if (workout.getWorkStatus() == 32) {
                pacePoint.setType(4);
            } else {
                pacePoint.setType(1);
            }
            pacePoint.setLatitude(point.getLatitude());
            pacePoint.setLongitude(point.getLongitude());
            pacePoint.setAltitude(point.getAltitude());
            pacePoint.setTimestamp(point.getTime());
            pacePoint.setDistance(segmentDistance);
            pacePoint.setDuration(segmentDuration);
            pacePoint.setMaxSpeed(eachKMMaxSpeed);
            WorkoutDatabaseHelper.save(pacePoint);

            // The next segment starts from the current duration, and the distance past 1000 m
            // carries over, e.g. 1030 m leaves 30 m.
            segmentStartDuration = workout.getDuration();
            eachKMMaxSpeed = 0;
            paceIndex++;
            segmentDistance -= 1000d;
            segmentDuration = 0;
        }
        // Keeps this sample as the interpolation start for the next call.
        lastPoint = point;
        lastSegmentDistance = segmentDistance;
        lastSegmentDuration = segmentDuration;
    }

    /**
     * Returns index, segment clock, maximum speed and marathon flags to their initial values.
     */
    public void reset() {
        paceIndex = 0;
        segmentStartDuration = 0;
        eachKMMaxSpeed = 0;
        isGoToHalfMarathon = false;
        isGoToFullMarathon = false;
    }
}
