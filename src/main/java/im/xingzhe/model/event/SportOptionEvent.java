/*
 * Announces a start, a manual stop or an automatic stop of a workout, and may carry the Workout
 * record it relates to.
 */
package im.xingzhe.model.event;

import im.xingzhe.model.database.Workout;

/**
 * 运动状态事件
 */
public class SportOptionEvent {

    public static final int OPTION_START = 1;
    public static final int OPTION_STOP = 2;
    public static final int OPTION_STOP_AUTO = 3;

    private int option;

    private Workout lastWorkout;

    /**
     * Leaves lastWorkout null, so readers of start events and of any stop sent this way must allow
     * for null.
     */
    public SportOptionEvent(int option) {
        this(option, null);
    }

    public SportOptionEvent(int option, Workout workout) {
        this.option = option;
        this.lastWorkout = workout;
    }

    public int getOption() {
        return option;
    }

    public Workout getLastWorkout() {
        return lastWorkout;
    }
}
