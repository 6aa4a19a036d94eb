/*
 * Re-runs the calculation for a workout that is already stored locally. The server id given to
 * setPendingServerId selects the source Workout. startCopy builds a calculation engine and a new
 * target Workout that carries the source's descriptive fields, then starts a worker thread that
 * feeds the source's stored track points through the engine. Points come from the database in
 * batches into a shared queue that the worker drains. When the queue is empty the engine is
 * stopped, the pending id is cleared and the optional finish callback runs once. The pending id is
 * static, so it outlives resetInstance.
 */
package im.xingzhe.common.engin.resave;

import com.orm.SugarTransactionHelper;

import im.xingzhe.App;
import im.xingzhe.calc.data.WorkoutSample;
import im.xingzhe.calc.tracking.RecorderFactory;
import im.xingzhe.calc.view.listener.CalcEngine;
import im.xingzhe.settings.RemoteSharedPrefs;
import im.xingzhe.model.WorkoutDatabaseHelper;
import im.xingzhe.model.database.ITrackPoint;
import im.xingzhe.model.database.PacePoint;
import im.xingzhe.model.database.Segment;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.model.database.Workout;
import im.xingzhe.util.Enums;

import java.util.LinkedList;
import java.util.List;

/**
 * 根据服务端ID找到本地已有数据, 复制其轨迹点并重算
 * 该类使用单例
 *
 */
public class WorkoutResaver {

    /**
     * 待重算的服务端数据ID. 当其大于0时, 表示正在等待重算.
     */
    private static long pendingServerId = 0L;

    private long savedId = -1;

    private static WorkoutResaver instance;

    private Workout workout;

    /**
     * Number of track points already read from the source workout; it is the offset for the next
     * batch query, and startCopy resets it to 0.
     */
    private int queryOffset;

    private CalcEngine calculator;

    /**
     * Runs once on the worker thread after a completed run and is then cleared, so it must be set
     * again before each run.
     */
    private Runnable finishCallback;

    private WorkoutResaver() {}

    public void setFinishCallback(Runnable finishCallback) {
        this.finishCallback = finishCallback;
    }

    public static WorkoutResaver getInstance() {
        if (instance == null) {
            instance = new WorkoutResaver();
        }
        return instance;
    }

    /**
     * Drops the singleton so that the next getInstance builds a new one with empty state; the
     * static pending id is left as it is.
     */
    public static void resetInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    public static void setPendingServerId(long workoutServerId) {
        pendingServerId = workoutServerId;
    }

    /**
     * Only positive ids count, so 0 (the value after a finished run) and negative values mean
     * nothing is pending.
     */
    public static boolean hasPendingServerId() {
        return pendingServerId > 0;
    }

    /**
     * 开始重算.
     * 读数据和计算都在子线程中执行, 所以该方法将立即返回.
     * @return {@code true}表示开始执行重算了.
     *         {@code false}表示找不到待重算的数据.
     */
    public boolean startCopy() {
        // If no workout has the pending server id, the method returns false before any engine,
        // record or thread is created.
        workout = Workout.getByServerId(pendingServerId);
        if (workout == null) {
            return false;
        }

        // 创建计算引擎和workout
        calculator = RecorderFactory.create(4);
        calculator.setSmoothingEnabled(false);
        calculator.start(RemoteSharedPrefs.getInstance().getSportDataTypes());
        Workout target = calculator.getWorkout();
        target.setSport(workout.getSport());
        target.setUserId(workout.getUserId());
        target.setTitle(workout.getTitle());
        target.setHidden(workout.getHidden());
        target.setDescription(workout.getDescription());
        target.setLocSource(workout.getLocSource());
        target.setCadenceSource(workout.getCadenceSource());
        target.setHeartSource(workout.getHeartSource());
        target.setPowerSource(workout.getPowerSource());
        target.setTypeChangeCount(workout.getTypeChangeCount());
        target.setUploadStatus(Enums.UploadStatus.NotUpload);

        // The target is saved and the batch state is reset before the worker starts, so the thread
        // begins at offset 0 with an empty queue.
        WorkoutDatabaseHelper.save(target);
        queryOffset = 0;
        pendingPoints.clear();
        new Thread(saveTask).start();
        return true;
    }

    private Runnable saveTask = new Runnable() {
        @Override
        public void run() {
            loadNextBatch();
            while (!pendingPoints.isEmpty()) {
                // The queue is refilled before the next point is taken whenever fewer than 10
                // remain, so a new batch is queued before the current one runs out. The loop ends
                // only when a refill brings nothing and the queue is empty.
                if (pendingPoints.size() < 10) {
                    loadNextBatch();
                }
                ITrackPoint iPoint = pendingPoints.remove();
                // Only Trackpoint instances reach the engine; any other type throws, which ends
                // the thread before stop, the pending-id reset and the callback.
                if (iPoint instanceof Trackpoint) {
                    Trackpoint point = (Trackpoint) iPoint;
                    point.setSumCadence(1);
                    // Each sample pairs the copied point with the source workout, while the
                    // results build up in the engine's own target workout.
                    WorkoutSample sample = new WorkoutSample(point, workout);
                    calculator.getDisplayPoint(sample);
                } else {
                    throw new IllegalArgumentException("Point type [" + iPoint.getClass() + "] not support yet !");
                }
            }
            calculator.stop();
            Workout target = calculator.getWorkout();
            // Clearing the id makes hasPendingServerId return false until a new id is set.
            pendingServerId = 0;

            App.getInstance().showLongToast("save finished! " + target.getId() + ":" + target.getTitle());
            if (finishCallback != null) {
                finishCallback.run();
                finishCallback = null;
            }
        }
    };

    private LinkedList<ITrackPoint> pendingPoints = new LinkedList<>();

    /**
     * Appends the next batch and moves the offset by the number actually returned; for example, 3
     * points move it from 0 to 3. A null or empty result leaves the queue and offset unchanged,
     * which is how the worker detects the end.
     */
    private synchronized void loadNextBatch() {
        List<Trackpoint> points =
                WorkoutDatabaseHelper.queryTrackPoint(
                        workout.getId(), 5000L, queryOffset);
        if (points == null || points.isEmpty()) {
            return;
        }
        pendingPoints.addAll(points);
        queryOffset += points.size();
    }

    /**
     * 在一个事务中删除指定Workout及其轨迹点、分段和配速点.
     */
    private void deleteWorkout(final Workout target) {
        // Child rows (track points, segments, pace points) are deleted before the workout itself,
        // all in one transaction. Pace points are found by the workout's uuid, the others by its
        // id.
        SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {
            @Override
            public void manipulateInTransaction() {
                Trackpoint.deleteByWorkout(target.getId());
                Segment.deleteByWorkout(target.getId());
                List<PacePoint> points = WorkoutDatabaseHelper.queryPacePoint(target.getUuid());
                for (PacePoint point : points) {
                    point.delete();
                }
                target.delete();
            }
        });
    }

}
