/*
 * Prepares a batch of workouts, given by id, for one combined step and reports progress on a
 * ProgressView. The constructor loads the workouts, sorts them by start time and rewrites the
 * caller's id array in that order, so workoutIds and workouts share one index order from then on.
 * clearSelection runs the batch on an IO thread: each workout that is not yet valid is fetched,
 * has its track points loaded, and has its local point count saved. isEditMode is true while that
 * run is active.
 */
package im.xingzhe.mvp.presetner;

import im.xingzhe.model.WorkoutDatabaseHelper;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.model.database.Workout;
import im.xingzhe.mvp.contract.WorkoutRemoteSource;
import im.xingzhe.mvp.presetner.compare.WorkoutListPresenter;
import im.xingzhe.mvp.repository.WorkoutPresenter;
import im.xingzhe.mvp.view.compare.ProgressView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class WorkoutBatchPresenterImpl extends BasePresenter2
implements WorkoutListPresenter {

    private List<Workout> workouts;
    /**
     * The same array the caller passed in, reordered in place by loadWorkouts.
     */
    private long[] workoutIds;
    private ProgressView view;

    /**
     * The running batch subscription; isEditMode checks whether it is still active.
     */
    private Subscription subscription;
    private WorkoutRemoteSource model;
    private int totalCount;
    /**
     * Starts at 1 when a run begins and never goes above totalCount.
     */
    private int doneCount;

    public WorkoutBatchPresenterImpl(long[] ids, ProgressView view) {
        super();
        this.view = view;
        this.workoutIds = ids;
        this.model = new WorkoutPresenter();
        this.workouts = new ArrayList<>();
        // An empty id array skips loading, so workouts stays empty.
        if (ids.length > 0) {
            loadWorkouts(ids);
        }
    }

    private void loadWorkouts(long[] ids) {
        Workout workout;
        for (long id : ids) {
            workout = Workout.getById(id);
            workouts.add(workout);
        }

        Collections.sort(workouts, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByStartTime((Workout) lhs, (Workout) rhs);
            }

            // Compares by the sign of the difference; for start times 5 and 3 the difference is 2,
            // giving 1, so the later workout sorts after.
            int compareByStartTime(Workout lhs, Workout rhs) {
                return lhs.getStartTime() - rhs.getStartTime() == 0
                        ? 0
                        : (lhs.getStartTime() - rhs.getStartTime() > 0 ? 1 : -1);
            }
        });

        // Writes the sorted ids back into the caller's array, which is also workoutIds, so ids and
        // workouts stay at matching indexes.
        for (int i = 0; i < workouts.size(); i++) {
            ids[i] = workouts.get(i).getId();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        view = null;
        subscription = null;
        workouts.clear();
    }

    @Override
    public int getWorkoutCount() {
        return workoutIds != null ? workoutIds.length : 0;
    }

    @Override
    public Workout getWorkout(int i) {
        // Bounds are checked against the id array, which has the same length as workouts once
        // loading is done.
        if (i < 0 || i >= workoutIds.length) return null;
        return workouts.get(i);
    }

    @Override
    public void swapWorkouts(int i, int j) {
        // Swaps the two id entries and the matching workouts, so both stay in the same order.
        long id = workoutIds[i];
        workoutIds[i] = workoutIds[j];
        workoutIds[j] = id;
        Collections.swap(workouts, i, j);
    }

    @Override
    public long[] getWorkoutIds() {
        return workoutIds;
    }

    @Override
    public boolean isEditMode() {
        // False before the first run, after destroy, and once the run has unsubscribed.
        return subscription != null && !subscription.isUnsubscribed();
    }

    @Override
    public boolean hasSelection() {
        Workout wk;
        // Each workout is read again by id; an empty id array gives true.
        for (long id : workoutIds) {
            wk = Workout.getById(id);
            if (!model.isWorkoutValid(wk)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void clearSelection() {
        // A run that is still active is left alone, so the batch is not started twice.
        if (isEditMode()) {
            return;
        }

        // Boxed into Long[] because Observable.from takes an array of objects.
        Long[] ids = new Long[workoutIds.length];
        for (int i = 0; i < workoutIds.length; i++) {
            ids[i] = workoutIds[i];
        }

        totalCount = ids.length;
        // Progress starts at 1 of the total; for 3 ids it shows 1/3, then 2/3 and 3/3 on the first
        // two results, and the third result leaves it at 3/3.
        doneCount = 1;

        view.showProgressBar();
        view.updateProgress(doneCount, totalCount);

        subscription = Observable.from(ids)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, Workout>() {
                    @Override
                    public Workout call(Long aLong) {
                        return loadWorkoutById(aLong);
                    }

                    Workout loadWorkoutById(Long id) {
                        return Workout.getById(id);
                    }
                })
        .flatMap(new Func1<Workout, Observable<Workout>>() {
            @Override
            public Observable<Workout> call(Workout item) {
                return expand(item);
            }

            Observable<Workout> expand(Workout sub) {
                return loadTrackPoints(sub);
            }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<Workout>() {
            @Override
            public void onCompleted() {
                // isUnsubscribed refers to this subscriber, so a cancelled run does not touch the
                // view.
                if (view != null && !isUnsubscribed()) {
                    view.hideProgressBar();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (view != null && !isUnsubscribed()) {
                    // Any error in one workout ends the whole run and resets the progress display.
                    view.resetProgress();
                }
            }

            @Override
            public void onNext(Workout wk) {
                onWorkoutDone(wk);
            }

            void onWorkoutDone(Workout wk) {
                if (view != null && !isUnsubscribed() && doneCount < totalCount) {
                    doneCount++;
                    view.updateProgress(doneCount, totalCount);
                }
            }
        });
        addSubscription(subscription);
    }

    private Observable<Workout> loadTrackPoints(final Workout workout) {
        return Observable.just(workout)
            .flatMap(new Func1<Workout, Observable<Workout>>() {
                @Override
                public Observable<Workout> call(Workout wk) {
                    return expandWorkout(wk);
                }

                Observable<Workout> expandWorkout(final Workout item) {
                    // Workouts the model already accepts are passed through without a fetch.
                    if (model.isWorkoutValid(item)) {
                        return Observable.just(item);
                    }
                    return model.fetchWorkout(item)
                        .flatMap(new Func1<Workout, Observable<List<Trackpoint>>>() {
                            @Override
                            public Observable<List<Trackpoint>> call(Workout fetched) {
                                return loadTrackpoints(fetched);
                            }

                            Observable<List<Trackpoint>> loadTrackpoints(Workout fetched) {
                                return model.loadTrackpoints(fetched);
                            }
                        })
                        .map(new Func1<List<Trackpoint>, Workout>() {
                            @Override
                            public Workout call(List<Trackpoint> trackpoints) {
                                return toWorkout(trackpoints);
                            }

                            Workout toWorkout(List<Trackpoint> trackpoints) {
                                // Re-reads the local row by the original id; if there is none, the
                                // original item is emitted unchanged. Otherwise the fetched point
                                // count is saved and the reloaded row is emitted.
                                Workout wk = WorkoutDatabaseHelper.queryWorkoutById(item.getId());

                                if (wk == null) {
                                    return item;
                                }
                                wk.setPointCounts(trackpoints.size());

                                WorkoutDatabaseHelper.save(wk);

                                return wk;
                            }
                        });
                }
            });
    }
}
