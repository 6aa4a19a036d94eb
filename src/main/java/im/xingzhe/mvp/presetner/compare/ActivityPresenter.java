/*
 * Declares the presenter contract for a workout screen: starting a workout by id, binding the
 * hosting activity, map readiness, resume, stop and pause control, screen locking, and queries for
 * elapsed time and running state.
 */
package im.xingzhe.mvp.presetner.compare;

import android.app.Activity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ActivityPresenter extends BasePresenter {

    int STATE_STOPPED = 0;

    int STATE_RUNNING = 1;

    int STATE_PAUSED = 2;

    /**
     * Source retention means the compiler drops this annotation, so it cannot be read at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface SportState {}

    void startWorkout(long workoutId);

    void bindActivity(Activity activity);

    void onMapReady();

    void resume();

    void stop();

    void lock();

    void unlock();

    void setWorkoutPaused(long workoutId, boolean isPaused);

    long getElapsedTime();

    boolean isRunning();

    void clearMap();
}
