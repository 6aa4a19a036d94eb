/*
 * Shows another user's workout by its server id, first from the local database and then from the
 * server. onItemSelected shows any cached workout at once, counts its points on an io thread, and
 * loads points only when there are none. It then calls requestWorkout, which replaces the cached
 * copy with the server copy and decides again whether points must be loaded. The workout field is
 * shared by all these callbacks and by onSwitchChanged, which sends a lap flag for that workout to
 * the server.
 */
package im.xingzhe.mvp.presetner;

import im.xingzhe.model.database.TrackPointOther;
import im.xingzhe.model.database.WorkoutOther;
import im.xingzhe.mvp.contract.TrackPointOtherSource;
import im.xingzhe.mvp.presetner.compare.ItemSelectListener;
import im.xingzhe.mvp.repository.WorkoutRepository;
import im.xingzhe.mvp.view.compare.WorkoutOtherView;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WorkoutDetailPresenter implements ItemSelectListener {
    private WorkoutOther workout;
    private WorkoutOtherView view;
    private TrackPointOtherSource workoutRepository;

    public WorkoutDetailPresenter(WorkoutOtherView view) {
        this.view = view;
        this.workoutRepository = new WorkoutRepository();
    }

    @Override
    public void onItemSelected(final long workoutId) {
        // Kept in the field so the async callbacks and onSwitchChanged read this workout; it is
        // null when nothing is cached locally.
        workout = WorkoutOther.getByServerId(workoutId);
        if (workout != null) {
            view.showOther(workout);
            Observable.create(new Observable.OnSubscribe<Long>() {
                @Override
                public void call(Subscriber<? super Long> subscriber) {
                    emitWorkoutCount(subscriber);
                }

                private void emitWorkoutCount(Subscriber<? super Long> subscriber) {
                    // The count is computed on an io thread and handled on the main thread, so the
                    // view is only touched there.
                    subscriber.onNext(workout.getCountByWorkout());
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Long>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Long counts) {
                            handleCount(counts);
                        }

                        public void handleCount(Long counts) {
                            // Stored points mean the track can be shown as it is; with zero points
                            // they are fetched by local id and server id.
                            if (counts > 0) {
                                view.hideOther(workout);
                            } else {
                                loadPoints(workout.getId(), workoutId);
                            }
                        }
                    });
        } else {
            view.onStopView();
        }
        // Runs whether or not a local copy exists; when there is none, the local id passed is
        // null.
        requestWorkout(workout == null ? null : workout.getId(), workoutId);
    }

    /**
     * 从服务器请求运动记录
     * @param workoutId 原始数据的ID
     * @param workoutServerId  原始数据的server ID
     */
    private void requestWorkout(Long workoutId, long workoutServerId) {
        workoutRepository.loadWorkoutOther(workoutId, workoutServerId, new Subscriber<WorkoutOther>() {

            @Override
            public void onCompleted() {
                view.onPauseView();
            }

            @Override
            public void onError(Throwable e) {
                view.onPauseView();
            }

            @Override
            public void onNext(WorkoutOther other) {
                applyWorkout(other);
            }

            private void applyWorkout(WorkoutOther other) {
                WorkoutOther old = workout;
                if (old != null) {
                    // The server copy is taken as complete only if it has points and ends no later
                    // than the cached copy. For example, a cached end of 1000 and a server end of
                    // 1200 means newer data, so points are reloaded.
                    if (other.getPointCounts() > 0 && other.getEndTime() <= old.getEndTime()) {
                        view.hideOther(other);
                    } else {
                        loadPoints(other.getId(), workoutServerId);
                    }
                } else {
                    loadPoints(other.getId(), workoutServerId);
                }
                // Assigned only after the comparison, because the check above needs the previous
                // copy.
                workout = other;
                view.showOther(other);
            }
        });
    }


    private void loadPoints(Long workoutId, long workoutServerId) {
        workoutRepository.loadTrackPointsOther(workoutId, workoutServerId, new Subscriber<List<TrackPointOther>>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                view.onPauseView();
            }

            @Override
            public void onNext(List<TrackPointOther> points) {
                onPointsLoaded(points);
            }

            private void onPointsLoaded(List<TrackPointOther> points) {
                // Uses the workout field as it is when the points arrive, not the id that was
                // requested.
                view.hideOther(workout);
            }
        });
    }

    @Override
    public void onSwitchChanged(boolean checked) {
        // Only a workout with a server id above zero gets the flag sent; otherwise the toggle does
        // nothing.
        if (workout.getServerId() > 0) {
            workoutRepository.setLapFlag(workout.getServerId(), checked, new Subscriber<Boolean>() {

                @Override
                public void onCompleted() {
                    view.setOtherEnabled(true);
                }

                @Override
                public void onError(Throwable e) {
                    view.setOtherEnabled(false);
                }

                @Override
                public void onNext(Boolean success) {
                    handleResult(success);
                }
                private void handleResult(Boolean success) {

                }

            });
        }

    }

}
