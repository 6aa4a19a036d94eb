/*
 * Shows another user's workout on the detail screen, found by server id. Any cached local
 * WorkoutOther is shown first. Then a fresh copy is always requested from the
 * TrackPointOtherSource model, and its track points are loaded when the copy has none or ends
 * later than the one shown before. currentOther holds the workout last shown: each result replaces
 * it, and loadTrackPoints writes the point count into it. Slope data comes from a separate
 * slopeModel. loadWorkout and archiveWorkout only print a stack trace.
 */
package im.xingzhe.mvp.presetner;

import android.text.TextUtils;

import im.xingzhe.model.database.IWorkout;
import im.xingzhe.model.database.TrackPointOther;
import im.xingzhe.model.database.WorkoutOther;
import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.model.json.WorkoutSlopeBean;
import im.xingzhe.model.json.WorkoutSlopePointBean;
import im.xingzhe.mvp.repository.WorkoutRepository;
import im.xingzhe.mvp.contract.TrackPointOtherSource;
import im.xingzhe.mvp.view.compare.WorkoutDetailView;

import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class WorkoutOtherPresenter extends WorkoutPresenter {


    /**
     * Separate from model, which is a WorkoutRepository used as TrackPointOtherSource here,
     * because the slope calls come from the repository WorkoutPresenter.
     */
    private final im.xingzhe.mvp.repository.WorkoutPresenter slopeModel;
    /**
     * The workout last shown. loadOtherWorkout compares end times against it, and loadTrackPoints
     * sets its point count.
     */
    private WorkoutOther currentOther;

    public WorkoutOtherPresenter(WorkoutDetailView view) {
        super(view);
        this.model = new WorkoutRepository();
        this.slopeModel = new im.xingzhe.mvp.repository.WorkoutPresenter();
    }


    @Override
    public void loadWorkout(long id) {
        try {
            throw new IllegalAccessException("load Workout by local ID not implement !");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancelUpload(final long serverId) {
        // The cached copy is looked up on an io thread. A missing copy is emitted as null, so the
        // remote load still runs.
        Observable.just(serverId)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Long, Observable<WorkoutOther>>() {
                    @Override
                    public Observable<WorkoutOther> call(Long sid) {
                        return loadOther(sid);
                    }

                    Observable<WorkoutOther> loadOther(Long id) {
                        WorkoutOther other = WorkoutOther.getByServerId(serverId);
                        if (other != null) {
                            other.getPointCounts();
                        }
                        return Observable.just(other);
                    }


                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<WorkoutOther>() {


                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(WorkoutOther other) {
                        onOther(other);
                    }

                    void onOther(WorkoutOther other) {
                        currentOther = other;
                        // A cached copy is shown only when it has a UUID. With points it goes
                        // straight to hideWorkout; without points they are fetched.
                        if (other != null && !TextUtils.isEmpty(other.getUuid())) {
                            view.onPauseView();
                            view.showWorkout(other);
                            // 本地有轨迹
                            if (other.getPointCounts() > 0) {
                                view.hideWorkout(other);
                            } else {
                                // 拉取轨迹
                                loadTrackPoints(other.getId(), serverId);

                            }
                        }
                        // The remote load always runs, with a null local id when there is no
                        // cached copy.
                        loadOtherWorkout(other == null ? null : other.getId(), serverId);
                    }
                });
        view.onStopView();
    }


    /**
     * The model drives the subscriber; onPauseView runs on completion or error.
     */
    private void loadOtherWorkout(final Long id, final long serverId) {
        ((TrackPointOtherSource) model).loadWorkoutOther(id, serverId, new Subscriber<WorkoutOther>() {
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
                onLoaded(other);
            }

            void onLoaded(final WorkoutOther other) {
                // Captured before currentOther is replaced so the new copy is compared with the
                // one shown before it.
                final WorkoutOther oldOther = currentOther;
                currentOther = other;
                view.showWorkout(other);

                if (oldOther != null) {
                    // 不需要更新轨迹点
                    if (other.getPointCounts() > 0 && other.getEndTime() <= oldOther.getEndTime()) {
                        view.hideWorkout(other);
                    } else {
                        loadTrackPoints(other.getId(), serverId);
                    }
                } else {
                    loadTrackPoints(other.getId(), serverId);
                }
                // One segment with more than one lap is enough to call uploadWorkout once.
                for (TrackSegment s : other.getTrackSegments()) {
                    if (s.getLapCount() > 1) {
                        uploadWorkout(other);
                        break;
                    }
                }
            }
        });
    }

    /**
     * The count is written into currentOther as it is when the points arrive, which can be a copy
     * newer than the one the request was made for.
     */
    private void loadTrackPoints(Long id, long serverId) {
        ((TrackPointOtherSource) model).loadTrackPointsOther(id, serverId, new Subscriber<List<TrackPointOther>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(List<TrackPointOther> trackPointOthers) {
                onTrackPoints(trackPointOthers);
            }

            void onTrackPoints(List<TrackPointOther> trackPointOthers) {
                currentOther.setPointCounts(trackPointOthers.size());
                view.hideWorkout(currentOther);
            }

        });
    }

    @Override
    public void archiveWorkout(IWorkout workout) {
        try {
            throw new IllegalAccessException("other's Workout can not hide !");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void restoreWorkout(final long id) {
        // Same flow as for the user's own workouts, but through slopeModel, with errors ignored: a
        // null bean is skipped, and points are fetched only when the overview is non-empty.
        slopeModel.loadSlope(id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<WorkoutSlopeBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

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

                        if (bean.getSlope_overview().size() > 0) {
                            loadSlopePoints(id);
                        }
                    }
                });
    }

    private void loadSlopePoints(long id) {
        slopeModel.loadSlopePoint(id, 0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<WorkoutSlopePointBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(WorkoutSlopePointBean workoutSlopePointBean) {
                        onSlopePoint(workoutSlopePointBean);
                    }

                    void onSlopePoint(WorkoutSlopePointBean bean) {
                        if (bean == null) {
                            return;
                        }
                        view.showSlopePoint(bean);
                    }
                });
    }
}
