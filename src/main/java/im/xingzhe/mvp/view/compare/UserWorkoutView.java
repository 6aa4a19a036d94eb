/*
 * Extends the user-action contract with calls that show a ServerUser and a Workout list.
 */
package im.xingzhe.mvp.view.compare;

import im.xingzhe.model.database.Workout;
import im.xingzhe.model.json.ServerUser;

import java.util.List;

public interface UserWorkoutView extends UserActionView {
    void showUser(ServerUser user);

    void showUserWorkouts(List<Workout> workouts);
}
