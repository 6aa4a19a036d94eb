/*
 * Declares per-workout operations: loading by id, binding into a WorkoutHistoryAdapter section,
 * moving to a global list position, updating status with an owner-change flag, and deleting.
 */
package im.xingzhe.mvp.presetner.compare;

import im.xingzhe.adapter.WorkoutHistoryAdapter.WorkoutSection;
import im.xingzhe.model.database.Workout;

public interface WorkoutItemPresenter extends BasePresenter {

    void loadWorkout(long id);

    void bindWorkout(long id, WorkoutSection WorkoutSection);

    void moveWorkout(Workout workout, int globalPosition);

    void updateStatus(int status, long id, boolean changeOwner);

    void deleteWorkout(long id);

}
