/*
 * Stores valid workout samples as trackpoints, buffered and inserted in batches of 50 through
 * Trackpoint.savePoints, with the workout saved after each batch. onPointClick advances the timer
 * and, when a stop is detected, sets work status 18 and rejects that sample, so it is never
 * stored.
 */
package im.xingzhe.calc.tracking;

import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.calc.data.WorkoutSample;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.BikeLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量保存位置数据
 */
class BulkTracker extends AbstractWorkoutRecorder {

    private static final int BATCH_SIZE = 50;
    private List<Trackpoint> pendingPoints = new ArrayList<>();

    @Override
    public boolean onPointClick(WorkoutSample sample) {
        if (!AppUtils.isValidRecord(sample)) {
            return false;
        }
        // The timer is updated before the stop check, so the sample that ends the workout still
        // counts toward timing.
        timer.update(sample);

        /* 停止状态 */
        if (isStopDetected(sample)) {
            workout.setWorkStatus(18);
            return false;
        }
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

    @Override
    public void onLocationUpdate(WorkoutSample sample) {
        Trackpoint point = createTrackpoint(workout, sample);
        pendingPoints.add(point);

        /* 满足存储数据的最低要求，批量存储数据到数据库  */
        if (pendingPoints.size() >= BATCH_SIZE) {
            Trackpoint.savePoints(pendingPoints);
            pendingPoints.clear();
            workout.save();

            BikeLogger.logDebug("zdf", "storeLocationIfNeed, workout.save() 2");
        }
    }

    @Override
    public void onPauseChanged(boolean paused) {
        if (pendingPoints.size() > 0) {
            Trackpoint.savePoints(pendingPoints);
            pendingPoints.clear();
        }
    }
}
