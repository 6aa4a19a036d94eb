/*
 * Declares a positional workout list with count, lookup, swapping two positions, all ids, and
 * edit-mode and selection state.
 */
package im.xingzhe.mvp.presetner.compare;

import im.xingzhe.model.database.Workout;

public interface WorkoutListPresenter extends BasePresenter {

    int getWorkoutCount();

    Workout getWorkout(int position);

    void swapWorkouts(int fromPosition, int toPosition);

    long[] getWorkoutIds();

    boolean isEditMode();

    boolean hasSelection();

    void clearSelection();
}
