/*
 * Builds one stopped workout out of several: distance, duration, calories and elevation are added
 * up, the maxima kept, and the start and end widened to the earliest and latest of the sources.
 * Each source's track points and pace points are copied under the new workout, which is saved once
 * before the copying and again once the totals are set.
 */
package im.xingzhe.test;

import im.xingzhe.model.WorkoutDatabaseHelper;
import im.xingzhe.model.database.PacePoint;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.model.database.Workout;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Developer tool: merges workouts into a new one (totals summed, maxima kept, track and pace
 * points copied), as the merge screen does without its progress and records.
 */
public class WorkoutTools {

    /**
     * The list needs at least one workout, since get(0) on an empty list throws
     * IndexOutOfBoundsException. The first workout supplies the user, sport, location source and
     * title.
     */
    public static Workout mergeWorkoutList(ArrayList<Workout> sources) {
        Workout first = sources.get(0);
        Workout merged = new Workout();
        merged.setUuid(UUID.randomUUID().toString());
        merged.setCategory(1);
        merged.setUserId(first.getUserId());
        merged.setSport(first.getSport());
        merged.setLocSource(first.getLocSource());
        merged.setWorkStatus(Workout.STATUS_STOPED);
        merged.setTitle(first.getTitle());
        long startTime = first.getStartTime();
        long endTime = first.getEndTime();
        // Saved before the loop, where merged.getId() is handed to the copied track points.
        WorkoutDatabaseHelper.save(merged);

        for (Workout source : sources) {
            merged.addDistance(source.getDistance());
            merged.addDuration(source.getDuration());
            merged.addCalorie(source.getCalorie());
            merged.addElevationGain(source.getElevationGain());
            merged.addElevationLoss(source.getElevationLoss());
            // Averages are summed here and divided by the count at the end, so sources averaging
            // 20 and 30 give 25 whatever their durations.
            merged.setAvgSpeed(merged.getAvgSpeed() + source.getAvgSpeed());
            merged.setMaxSpeed(Math.max(merged.getMaxSpeed(), source.getMaxSpeed()));
            merged.setMaxCadence(Math.max(merged.getMaxCadence(), source.getMaxCadence()));
            merged.setMaxHeartrate(Math.max(merged.getMaxHeartrate(), source.getMaxHeartrate()));
            merged.setMaxPower(Math.max(merged.getMaxPower(), source.getMaxPower()));
            startTime = Math.min(startTime, source.getStartTime());
            endTime = Math.max(endTime, source.getEndTime());

            List<Trackpoint> trackpoints = WorkoutDatabaseHelper.queryTrackPoint(source.getId());
            if (trackpoints != null) {
                for (Trackpoint p : trackpoints) {
                    // Track points are looked up by the source's id and pace points by its uuid,
                    // and each copy has its id cleared so it does not keep the source row's id.
                    p.setId(null);
                    p.setWorkoutId(merged.getId());
                }
                WorkoutDatabaseHelper.saveTrackPoints(trackpoints);
            }
            List<PacePoint> pacePoints = WorkoutDatabaseHelper.queryPacePoint(source.getUuid());
            if (pacePoints != null) {
                for (PacePoint p : pacePoints) {
                    p.setId(null);
                    p.setWorkoutUuid(merged.getUuid());
                }
                WorkoutDatabaseHelper.savePacePoints(pacePoints);
            }
        }
        merged.setStartTime(startTime);
        merged.setEndTime(endTime);
        merged.setAvgSpeed(merged.getAvgSpeed() / sources.size());
        WorkoutDatabaseHelper.save(merged);
        return merged;
    }
}
