/*
 * Legacy view that shows or hides a WorkoutOther record and turns its enabled state on or off.
 */
package im.xingzhe.mvp.view.compare;

import im.xingzhe.model.database.WorkoutOther;
import im.xingzhe.mvp.listener.LegacyView;

public interface WorkoutOtherView extends LegacyView {
    void showOther(WorkoutOther workoutOther);

    void setOtherEnabled(boolean enabled);

    void hideOther(WorkoutOther workoutOther);
}
