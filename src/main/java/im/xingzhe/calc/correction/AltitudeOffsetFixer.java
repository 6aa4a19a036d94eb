/*
 * Rewrites the stored altitudes of one workout's track points from an offset between two
 * workout-wide averages, read through WorkoutDatabaseHelper, then saves the points back. The
 * offset is the average PT altitude minus the average GPS altitude. Each selected point's altitude
 * becomes its altitude_ca value minus that offset.
 */
package im.xingzhe.calc.correction;

import im.xingzhe.model.WorkoutDatabaseHelper;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.util.BikeLogger;

import java.util.List;

/**
 * 历史数据的海拔偏移量修复
 */
public class AltitudeOffsetFixer {

    /**
     * 就偏移量把所有点的海拔高度还原一遍
     */
    public static void correctWorkoutAltitude(long workoutId) {

        BikeLogger.logVerbose("zdf", "fix <<<< workoutId = " + workoutId);

        double avgGpsAltitude = WorkoutDatabaseHelper.queryAvgGpsAltitude(workoutId);

        BikeLogger.logVerbose("zdf", "fix, avgGpsAltitude = " + avgGpsAltitude);

        double avgPTAltitude = WorkoutDatabaseHelper.queryAvgPTAltitude(workoutId);

        BikeLogger.logVerbose("zdf", "fix, avgPTAltitude = " + avgPTAltitude);

        double offset = avgPTAltitude - avgGpsAltitude;

        BikeLogger.logVerbose("zdf", "fix, offset = " + offset);

        BikeLogger.logVerbose("zdf", "fix, select <<<<");

        // Points whose altitude_ca equals Integer.MIN_VALUE are excluded here, so they keep their
        // stored altitude.
        List<Trackpoint> trackpointList = WorkoutDatabaseHelper.queryTrackPoint(
                "WORKOUT_ID = ? AND altitude_ca <> ?",
                new String[]{String.valueOf(workoutId), String.valueOf(Integer.MIN_VALUE)},
                null, 0L, 0L);

        BikeLogger.logVerbose("zdf", "fix, select >>>>, trackpointList.size() = " + trackpointList.size());

        for (Trackpoint p : trackpointList) {
            // Example: averages of 150 and 100 give an offset of 50, so an altitude_ca of 160
            // becomes 110.
            p.setAltitude(p.getAltitudeCa() - offset);
        }

        WorkoutDatabaseHelper.saveTrackPoints(trackpointList);

        BikeLogger.logVerbose("zdf", "fix >>>>");

    }
}
