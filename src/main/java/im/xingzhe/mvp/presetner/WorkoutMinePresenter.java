/*
 * Loads one of the user's own workouts for a detail screen and keeps it in step with the server
 * copy. A lookup by local id or server id runs on an io thread. If the workout has a server id,
 * loadWorkoutDetail fetches the server copy; if the workout only has full local data, it is shown
 * directly. showWorkout then decides whether trackpoints must be fetched before hideWorkout is
 * called. Remote calls go through model cast to WorkoutRemoteSource, so the constructor must set
 * model to that repository. Results are observed on the main thread; onStopView is called when a
 * load starts and onPauseView when it ends. The presenter also covers hiding, slope data, server
 * codes and favorites.
 */
package im.xingzhe.mvp.presetner;

import android.util.Log;

import im.xingzhe.R;
import im.xingzhe.model.database.IWorkout;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.model.database.Workout;
import im.xingzhe.model.json.ServerCodeJson;
import im.xingzhe.model.json.ServerJson;
import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.model.json.WorkoutSlopeBean;
import im.xingzhe.model.json.WorkoutSlopePointBean;
import im.xingzhe.mvp.presetner.compare.FavoriteView;
import im.xingzhe.mvp.contract.WorkoutRemoteSource;
import im.xingzhe.mvp.view.compare.WorkoutDetailView;
import im.xingzhe.util.BikeLogger;

import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class WorkoutMinePresenter extends WorkoutPresenter implements FavoriteView {

    private static final String TAG = "WorkoutMinePresenter";

    public WorkoutMinePresenter(WorkoutDetailView view) {
        super(view);
        // Replaces the model set by the superclass; every WorkoutRemoteSource cast in this class
        // depends on this assignment.
        this.model = new im.xingzhe.mvp.repository.WorkoutPresenter();
    }


    @Override
    public void loadWorkout(long id) {
        // The lookup and the point count both run on the io thread. A workout that is not found is
        // emitted as null and handled in onLoaded.
        Observable.just(id)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Long, Observable<Workout>>() {
                    @Override
                    public Observable<Workout> call(Long aLong) {
                        return queryById(aLong);
                    }

                    Observable<Workout> queryById(Long id) {
                        Workout workout = Workout.getById(id);
                        if (workout != null) {
                            workout.setPointCounts(workout.getCountByWorkout());
                        }
                        return Observable.just(workout);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Workout>() {
                    @Override
                    public void call(Workout workout) {
                        onLoaded(workout);
                    }

                    void onLoaded(Workout workout) {
                        // Not found: a toast appears and the view is cleared with a null workout.
                        if (workout == null) {
                            view.showToastRes(R.string.mine_history_toast_not_found);
                            view.showWorkout((IWorkout) null);
                            return;
                        }
                        loadWorkoutDetail(workout);
                    }
                });
        // Called right after subscribing, before the result can arrive on the main thread.
        view.onStopView();
    }

    @Override
    public void cancelUpload(final long serverId) {
        // Works like loadWorkout but looks the workout up by server id and shows a different toast
        // when none is found.
        Observable.just(serverId)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Long, Observable<Workout>>() {
                    @Override
                    public Observable<Workout> call(Long sid) {
                        return queryByServerId(sid);
                    }

                    Observable<Workout> queryByServerId(Long sid) {
                        Workout workout = Workout.getByServerId(sid);
                        if (workout != null) {
                            workout.setPointCounts(workout.getCountByWorkout());
                        }
                        return Observable.just(workout);
                    }

                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Workout>() {
                    @Override
                    public void call(Workout workout) {
                        onLoaded(workout);
                    }

                    void onLoaded(Workout workout) {
                        if (workout == null) {
                            view.showToastRes(R.string.workout_toast_upload_first);
                            view.showWorkout((IWorkout) null);
                            return;
                        }
                        loadWorkoutDetail(workout);
                    }

                });
        view.onStopView();
    }

    @Override
    public void archiveWorkout(IWorkout workout) {
        // Other IWorkout types are ignored before any view call.
        if (!(workout instanceof Workout)) {
            return;
        }
        view.onStopView();
        ((WorkoutRemoteSource) model).uploadWorkout((Workout) workout)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Workout>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        view.onPauseView();
                        view.showMessage(e.getMessage());
                        BikeLogger.logException("workout", "hide error", e);
                    }

                    @Override
                    public void onNext(Workout workout) {
                        onHidden(workout);
                    }

                    void onHidden(Workout workout) {
                        view.onPauseView();
                        view.setEditEnabled(workout.getHidden() > 0);
                    }
                });
    }

    @Override
    public void restoreWorkout(final long id) {
        ((WorkoutRemoteSource) model).loadSlope(id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<WorkoutSlopeBean>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                    }

                    @Override
                    public void onNext(WorkoutSlopeBean bean) {
                        onSlope(bean);
                    }

                    void onSlope(WorkoutSlopeBean bean) {
                        if (bean == null) {
                            return;
                        }
                        view.showSlope(bean);

                        // An empty overview stops here, so no point request is made.
                        if (bean.getSlope_overview().size() > 0) {
                            loadSlopePoints(id);
                        }
                    }
                });


    }

    private void loadSlopePoints(final long id) {
        ((WorkoutRemoteSource) model).loadSlopePoint(id, 0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<WorkoutSlopePointBean>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                    }

                    @Override
                    public void onNext(WorkoutSlopePointBean bean) {
                        onSlopePoint(bean);
                    }


                    void onSlopePoint(WorkoutSlopePointBean bean) {
                        if (bean == null) {
                            return;
                        }
                        view.showSlopePoint(bean);
                    }
                });
    }


    private void loadWorkoutDetail(final Workout workout) {
        // Workouts with a server id are refreshed from the server. Otherwise a workout with full
        // local data is shown as is, and any other workout shows nothing.
        if (workout.getServerId() > 0) {
            // The local end time is read before the fetch so it can be compared with the server
            // copy's; a later server end time forces a trackpoint reload.
            final long startEndTime = workout.getEndTime();
            ((WorkoutRemoteSource) model).fetchWorkout(workout)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Workout>() {
                        @Override
                        public void onCompleted() {
                            view.onPauseView();
                        }

                        @Override
                        public void onError(Throwable e) {
                            BikeLogger.logException("history", "requestWorkoutDetail onError: ", e);
                            view.onPauseView();
                            view.showToastRes(R.string.network_err_data_parse_error);
                            // On failure the local workout is still shown.
                            view.showWorkout(workout);

                        }

                        @Override
                        public void onNext(Workout detail) {
                            onDetail(detail);
                        }

                        void onDetail(Workout detail) {
                            view.showWorkout(detail);

                            // One segment with more than one lap is enough to call uploadWorkout
                            // once; an empty segment list is replaced with null before the detail
                            // is passed on.
                            List<TrackSegment> segments = detail.getTrackSegments();
                            if (segments != null) {
                                for (TrackSegment s : segments) {
                                    if (s.getLapCount() > 1) {
                                        uploadWorkout(detail);
                                        break;
                                    }
                                }

                                if (segments.isEmpty()) {
                                    detail.setTrackSegments(null);
                                }
                            }
                            // update is true only when the server copy ends later, e.g. local end
                            // 1000 against server end 1200.
                            showWorkout(Observable.just(detail), startEndTime < detail.getEndTime());// 拉取完整数据
                        }
                    });
        } else if (workout.isFullData()) {
            view.onPauseView();
            view.showWorkout(workout);
            showWorkout(Observable.just(workout), false);
        }
    }


    /**
     * Counts points on the io thread when none are recorded. Trackpoints are skipped only when
     * update is false and points exist; otherwise they are loaded first. hideWorkout is called in
     * every branch, including load errors.
     */
    private void showWorkout(Observable<Workout> o, final boolean update) {
        o.subscribeOn(Schedulers.io())
                .map(new Func1<Workout, Workout>() {
                    @Override
                    public Workout call(Workout r) {
                        // 统计点数
                        if (r.getPointCounts() == 0) {
                            r.setPointCounts(r.getCountByWorkout());
                        }
                        return r;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Workout>() {
                    @Override
                    public void call(Workout result) {
                        display(result);
                    }

                    void display(final Workout result) {
                        // Example: update false with 0 points loads trackpoints; update false with
                        // 500 points goes straight to hideWorkout.
                        if (!update && result.getPointCounts() > 0) {
                            view.hideWorkout(result);
                        } else {
                            ((WorkoutRemoteSource) model).loadTrackpoints(result)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Subscriber<List<Trackpoint>>() {
                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            BikeLogger.logException("history", "requestWorkoutPoint onError: ", e);
                                            view.showToastRes(R.string.network_err_data_parse_error);
                                            view.hideWorkout(result);

                                        }

                                        @Override
                                        public void onNext(List<Trackpoint> trackPoints) {
                                            applyTrackpoints(trackPoints);
                                        }

                                        // The loaded list is not read here; the view is only given
                                        // the workout.
                                        void applyTrackpoints(List<Trackpoint> paintSegments) {
                                            view.hideWorkout(result);
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * Looks up a server code for the given name and shows it; errors are only logged.
     */
    @Override
    public void onNameChanged(String name) {
        ((WorkoutRemoteSource) model).loadServerCode(name)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ServerCodeJson>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        BikeLogger.logException("history", "requestWorkoutPoint onError: ", e);

                    }

                    @Override
                    public void onNext(ServerCodeJson cj) {
                        onServerCode(cj);
                    }

                    void onServerCode(ServerCodeJson cj) {
                        view.showServerCode(cj);
                    }
                });
    }

    @Override
    public void setFavorite(long id, final boolean favorite) {
        ((WorkoutRemoteSource) model).loadWorkoutServerInfo(id, favorite ? 3 : 4)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ServerJson>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        BikeLogger.logException("history", "requestWorkoutPoint onError: ", e);

                    }

                    @Override
                    public void onNext(ServerJson json) {
                        onServerJson(json);
                    }

                    void onServerJson(ServerJson json) {
                        view.setDeleteEnabled(favorite);
                    }
                });
    }
}
