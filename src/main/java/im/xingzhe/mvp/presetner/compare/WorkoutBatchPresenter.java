/*
 * Declares bulk workout removal by Workout objects or by ids, a check for any workouts, and
 * clearing all.
 */
package im.xingzhe.mvp.presetner.compare;

import im.xingzhe.model.database.Workout;

import java.util.List;

public interface WorkoutBatchPresenter extends BasePresenter {
    void deleteWorkouts(List<Workout> workoutList);

    void deleteByIds(Long[] ids);

    boolean hasWorkouts();

    void clearAll();
}
