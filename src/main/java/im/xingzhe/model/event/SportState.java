/*
 * Wraps the current Enums.WorkoutState so it can be passed on as an event; the state can be
 * replaced.
 */
package im.xingzhe.model.event;

import im.xingzhe.util.Enums;

/**
 * 运动状态事件
 */
public class SportState {

    private Enums.WorkoutState state;

    public SportState(Enums.WorkoutState state) {
        this.state = state;
    }

    public Enums.WorkoutState getState() {
        return state;
    }

    public void setState(Enums.WorkoutState state) {
        this.state = state;
    }
}
