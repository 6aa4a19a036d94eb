/*
 * Loads stored workouts with their track points for a set of ids and returns one Observable that
 * the caller subscribes to and chooses a delivery thread for.
 */
package im.xingzhe.mvp.repository;

import im.xingzhe.model.WorkoutDatabaseHelper;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.model.database.Workout;
import im.xingzhe.mvp.contract.WorkoutBatchSource;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class WorkoutPointsLoader implements WorkoutBatchSource {

    @Override
    public Observable<Workout> loadWorkoutsByIds(Long[] workoutIds) {
        // Each id is looked up on the io scheduler; an empty array completes without emitting.
        return Observable.from(workoutIds)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Long, Observable<Workout>>() {
                    @Override
                    public Observable<Workout> call(Long workoutId) {
                        final Workout workout = WorkoutDatabaseHelper.queryWorkoutById(workoutId);
                        if (workout == null) {
                            return Observable.error(new IllegalStateException("Workout not find !"));
                        }

                        // The point query needs the workout's location source, so the workout must
                        // be loaded first.
                        List<Trackpoint> points = WorkoutDatabaseHelper.queryTrackPointForMap(workoutId, workout.getLocSource());
                        if (points != null && !points.isEmpty()) {
                            workout.setTrackPoints(points);
                            return Observable.just(workout);
                        }
                        // A missing workout or a workout with no points emits an error, which ends
                        // the whole stream, so workouts for the remaining ids are not delivered.
                        return Observable.error(
                                new IllegalStateException("workout point not found, please download first !"));
                    }
                });
    }
}
