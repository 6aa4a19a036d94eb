/*
 * Tracks a workout without storing any trackpoints: accepted samples only update the timer and the
 * inherited selection hook. The session is notified for every sample, accepted or not. start
 * resets, prepares and opens the session with the given types.
 */
package im.xingzhe.calc.tracking;

import android.support.annotation.Nullable;

import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.calc.data.WorkoutSample;

/**
 * 不保存轨迹的记录器
 */
public class SimpleTracker extends AbstractWorkoutRecorder {

    SimpleTracker() {
        super();
    }

    @Override
    public void start(@Nullable int[] types) {
        // The order is reset, then prepare, then open the session; initSession gets a null second
        // argument.
        onReset();
        onPrepare();
        initSession(types, null);
    }

    /* ********************************************
     *             位置数据回调相关方法              *
     **********************************************/
    @Override
    public boolean onPointClick(WorkoutSample sample) {
        if (sample == null) {
            return false;
        }

        /* 室内运动只负责计时 */
        if (isIndoorSport()) {
            /* 判断室内运动是否结束 */
            if (isStopDetected(sample)) {
                return false;
            }
            timer.update(sample);
            return true;
        }

        /* 暂停中 */
        if (isPaused(sample)) {
            return false;
        }

        /* 非分圈 */
        if (!isLapBoundary(sample)) {
            return false;
        }

        /* 此时为分圈状态 */
        timer.update(sample);

        return true;
    }

    @Override
    public DisplayPoint getDisplayPoint(WorkoutSample sample) {
        if (onPointClick(sample)) {
            onPointSelected(sample);
        }

        notifySession(sample);

        return displayPoint;
    }
}
