/*
 * Workout list contract: a full list, single additions, a from-to range update and empty-state
 * toggling, plus MessageView's calls.
 */
package im.xingzhe.mvp.view;

import im.xingzhe.model.database.Workout;
import im.xingzhe.mvp.listener.MessageView;

import java.util.List;

public interface WorkoutListView extends MessageView {
    void showWorkouts(List<Workout> workouts);

    void hideEmpty();

    void showEmpty();

    void updateRange(int from, int to);

    void addWorkout(Workout workout);
}
