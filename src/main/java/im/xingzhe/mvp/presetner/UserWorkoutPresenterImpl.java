/*
 * Loads a user's profile and pages of workouts through a UserRepository and shows them on a view
 * that must also implement UserWorkoutView. followUser calls onStopView once it has handed off the
 * profile request, and the result or error then calls onPauseView. Workout pages go straight to
 * the view, and their errors are ignored.
 */
package im.xingzhe.mvp.presetner;

import im.xingzhe.model.database.Workout;
import im.xingzhe.model.json.ServerUser;
import im.xingzhe.mvp.contract.WorkoutUserSource;
import im.xingzhe.mvp.repository.UserModel;
import im.xingzhe.mvp.repository.UserRepository;
import im.xingzhe.mvp.view.compare.UserActionView;
import im.xingzhe.mvp.view.compare.UserWorkoutView;

import java.util.List;

import rx.Subscriber;

public class UserWorkoutPresenterImpl extends UserFollowPresenter
implements im.xingzhe.mvp.presetner.compare.UserFollowPresenter {

    private WorkoutUserSource model;
    private UserWorkoutView workoutView;

    public UserWorkoutPresenterImpl(UserActionView view) {
        super(view);
        // The cast requires the given view to implement UserWorkoutView; any other type throws
        // ClassCastException here.
        this.workoutView = (UserWorkoutView) view;
        this.model = new UserRepository();
        // Sets the followModel field held by the superclass.
        this.followModel = new UserModel();
    }

    @Override
    public void followUser(long userId) {
        model.loadUserInfo(userId, new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Failure only calls onPauseView; no user is shown.
                workoutView.onPauseView();
            }

            @Override
            public void onNext(Object o) {
                showUser((ServerUser) o);
            }

            private void showUser(ServerUser user) {
                workoutView.onPauseView();
                workoutView.showUser(user);
            }
        });
        // onStopView runs after the request is handed to the model, and the callbacks above later
        // call onPauseView.
        workoutView.onStopView();
    }

    @Override
    public void loadFollowers(long userId, int p, int pageSize) {
        // Page number p and pageSize are passed through unchanged; errors are ignored, so a failed
        // page leaves the list as it was.
        model.loadUserWorkouts(userId, p, pageSize, new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                showWorkouts((List<Workout>) o);
            }

            private void showWorkouts(List<Workout> list) {
                workoutView.showUserWorkouts(list);
            }
        });
    }
}
