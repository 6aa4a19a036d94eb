/*
 * Turns each accepted workout sample into a trackpoint and keeps it in memory. Points are written
 * to the database in batches of 500, and the workout is saved with each full batch.
 * getDisplayPoint drives this: it runs the onPointClick gate, and only for an accepted sample
 * calls the inherited hooks and then onLocationUpdate. onPauseChanged writes out whatever remains.
 */
package im.xingzhe.calc.tracking;

import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.calc.data.WorkoutSample;
import im.xingzhe.model.WorkoutDatabaseHelper;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.BikeLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存位置信息
 */
public class BufferedTracker extends AbstractWorkoutRecorder {

    /**
     * Points stay in memory until this many build up; for example, the 500th add triggers one bulk
     * write and the list starts again empty.
     */
    private static final int BATCH_SIZE = 500;
    private List<Trackpoint> pendingPoints = new ArrayList<>();

    BufferedTracker () {

    }

    @Override
    public boolean onPointClick(WorkoutSample sample) {
        // Indoor sports skip the validity check, so every indoor sample reaches the timer and is
        // accepted.
        if (!isIndoorSport() && !AppUtils.isValidRecord(sample)) {
            return false;
        }
        timer.update(sample);
        return true;
    }

    @Override
    public DisplayPoint getDisplayPoint(WorkoutSample sample) {
        if (onPointClick(sample)) {
            onPointSelected(sample);

            onPointRemoved(sample);

            onLocationUpdate(sample);
        }
        return null;
    }

    /**
     * 保存新的位置信息到列表，如果达到阀值，批量保存到数据库
     *
     * @param sample 新的位置
     */
    @Override
    public void onLocationUpdate(WorkoutSample sample) {
        Trackpoint point = createTrackpoint(workout, sample);
        pendingPoints.add(point);

        BikeLogger.logDebug("zdf", "storeLocation, locationList.size() = " + pendingPoints.size());
        if (pendingPoints.size() >= BATCH_SIZE) {
            WorkoutDatabaseHelper.saveTrackPoints(pendingPoints);
            pendingPoints.clear();
            WorkoutDatabaseHelper.save(workout);

            BikeLogger.logDebug("zdf", "storeLocationIfNeed, workout.save() 2");
        }
    }

    @Override
    public void onPauseChanged(boolean paused) {
        // Runs on any pause change in either direction, so a partial batch of fewer than 500
        // points is written out.
        if (pendingPoints.size() > 0) {
            WorkoutDatabaseHelper.saveTrackPoints(pendingPoints);
            pendingPoints.clear();
        }
    }
}
