/*
 * Merges several stored workouts into one new saved workout, copying each source's sampled track
 * and pace points under it, and can roll a merge back. deleteWorkouts re-reads each workout by id
 * on an io thread and hands the list to buildMergedWorkout. That method saves an empty merged
 * record first, then adds each source's totals, maxima and points, and saves it again at the end;
 * the result is passed to the view on the main thread. The volatile cancelled flag is shared by
 * the worker loop and clearAll: clearAll sets it, unsubscribes, and deletes the partial record
 * held in mergedWorkout together with its points. deleteByIds only loads workouts by id and shows
 * them as a list behind a cancellable loading dialog.
 */
package im.xingzhe.mvp.presetner;

import android.content.DialogInterface;

import com.alibaba.fastjson.JSON;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.calc.PaceTracker;
import im.xingzhe.model.WorkoutDatabaseHelper;
import im.xingzhe.model.database.PacePoint;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.model.database.Workout;
import im.xingzhe.model.json.WorkoutMergeInfo;
import im.xingzhe.mvp.presetner.compare.WorkoutBatchPresenter;
import im.xingzhe.mvp.repository.WorkoutPointsLoader;
import im.xingzhe.mvp.contract.WorkoutBatchSource;
import im.xingzhe.mvp.contract.WorkoutRemoteSource;
import im.xingzhe.mvp.view.WorkoutListView;
import im.xingzhe.util.SportTextFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class WorkoutMergePresenter extends BasePresenter2 implements WorkoutBatchPresenter {

    /**
     * Supplies the Workout stream that deleteByIds reads.
     */
    private WorkoutBatchSource localModel;
    private WorkoutRemoteSource remoteApi;

    private WorkoutListView view;

    /**
     * Set by buildMergedWorkout right after its first save so clearAll can delete a merge that is
     * only partly built; set back to null once the rollback delete succeeds.
     */
    private Workout mergedWorkout;
    private Subscription mergeSubscription;
    /**
     * volatile because clearAll writes it on the main thread while buildMergedWorkout reads it on
     * an io thread between steps; the loop checks it before each database write.
     */
    private volatile boolean cancelled;

    /**
     * Only the view is passed in; both data sources are created here.
     */
    public WorkoutMergePresenter(WorkoutListView view) {
        this.view = view;
        this.localModel = new WorkoutPointsLoader();
        this.remoteApi = new im.xingzhe.mvp.repository.WorkoutPresenter();
    }


    @Override
    public void deleteByIds(Long[] ids) {
        // Workouts arrive one at a time on the main thread and are gathered, so the view gets one
        // full list on completion; on error the dialog closes and nothing is shown.
        final Subscription subscription = localModel.loadWorkoutsByIds(ids)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Workout>() {
                    ArrayList<Workout> workouts = new ArrayList<>();

                    @Override
                    public void onCompleted() {
                        view.dismissDialog();
                        view.showWorkouts(workouts);
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.dismissDialog();
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Workout workout) {
                        collect(workout);
                    }

                    void collect(Workout workout) {
                        workouts.add(workout);
                    }
                });
        addSubscription(subscription);
        // Emissions are delivered on the main thread, so completion cannot run before this dialog
        // is shown; cancelling the dialog unsubscribes, and showWorkouts is then never called.
        view.showMessageRes(R.string.dialog_loading, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelSubscription(subscription);
            }
        });
    }


    @Override
    public void deleteWorkouts(List<Workout> workouts) {
        // A null or empty list does nothing: no subscription and no view change.
        if (workouts == null || workouts.isEmpty()) {
            return;
        }
        // Reset for each merge. clearAll sets it when a merge is cancelled, and the loop would
        // otherwise stop at once.
        cancelled = false;

        // The flatMap body runs on the io thread, which keeps the database reads and every write
        // in buildMergedWorkout off the main thread.
        mergeSubscription = Observable.just(workouts)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<List<Workout>, Observable<Workout>>() {
                    @Override
                    public Observable<Workout> call(List<Workout> workouts) {
                        List<Workout> fullDataWorkouts = new ArrayList<>(workouts.size());
                        // 预先加载完整数据
                        for (Workout w : workouts) {
                            // Each source is re-read by id to get its full data; a result of null
                            // stays in the list and the merge loop skips it.
                            Workout fullDataWorkout = WorkoutDatabaseHelper.queryWorkoutById(w.getId());
                            fullDataWorkouts.add(fullDataWorkout);
                        }

                        Workout merged = buildMergedWorkout(fullDataWorkouts);
                        return Observable.just(merged);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Workout>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error only the dialog is dismissed; a merged record already saved
                        // stays until clearAll deletes it.
                        e.printStackTrace();
                        view.dismissDialog();
                    }

                    @Override
                    public void onNext(Workout merged) {
                        showMerged(merged);
                    }

                    void showMerged(Workout merged) {
                        // A merge that was cancelled while it ran is not added to the view.
                        if (cancelled) {
                            clearAll();
                            return;
                        }
                        view.addWorkout(merged);
                    }
                });
        addSubscription(mergeSubscription);
        // Called right after subscribing, before the merged result can arrive on the main thread.
        view.showEmpty();
    }

    /**
     * 请在工作线程调用
     */
    private Workout buildMergedWorkout(List<Workout> sources) {
        // The first entry supplies user, sport, sources and the initial time span, so it must be
        // non-null.
        Workout firstWorkout = sources.get(0);
        Workout merged = new Workout();
        // A fresh random UUID, because pace points are tied to a workout by UUID.
        merged.setUuid(UUID.randomUUID().toString());
        merged.setCategory(1);
        merged.setUserId(firstWorkout.getUserId());
        merged.setSport(firstWorkout.getSport());
        merged.setLocSource(firstWorkout.getLocSource());
        merged.setCadenceSource(firstWorkout.getCadenceSource());
        merged.setHeartSource(firstWorkout.getHeartSource());
        merged.setWorkStatus(32);
        merged.setStartTime(firstWorkout.getStartTime());
        long startTime = firstWorkout.getStartTime();
        long endTime = firstWorkout.getEndTime();
        // The title is the first source's start time of day followed by the localized merge label;
        // getNavActivity is read here on the worker thread.
        String title = SportTextFormatter.formatTimeOfDay(view.getNavActivity(), startTime)
                + App.getInstance().getString(R.string.workout_merge_type);
        merged.setTitle(title);
        // Saved before the loop because trackpoints copy merged.getId() as their workout id;
        // clearAll also needs this row to delete.
        WorkoutDatabaseHelper.save(merged);

        this.mergedWorkout = merged;

        PaceTracker paceTracker = new PaceTracker();

        int count = sources.size();
        // 合并详情预览记录
        ArrayList<WorkoutMergeInfo> records = new ArrayList<>();

        // Running totals of copied points. Each merge record stores its source's range in them, so
        // sources with 100 and 50 trackpoints get ranges 0–100 and 100–150.
        int trackCount = 0;
        int paceCount = 0;
        for (int i = 0; i < count; i++) {
            if (cancelled) {
                return merged;
            }
            // Progress is reported from the worker thread before a source is processed, so the
            // first source reports 0 of count.
            view.updateRange(i, count);

            Workout source = sources.get(i);
            // A source not found in the database is skipped and gets no merge record. It does
            // not count in the averages.
            if (source == null) {
                continue;
            }

            // One record per merged source, holding its identity, times and point ranges; the full
            // list is stored as JSON on the merged workout.
            WorkoutMergeInfo mergeInfo = new WorkoutMergeInfo();
            mergeInfo.setServerId(source.getServerId());
            mergeInfo.setDistance(source.getDistance());
            mergeInfo.setDuration(source.getDuration());
            mergeInfo.setTitle(source.getTitle());
            mergeInfo.setUuid(source.getUuid());
            mergeInfo.setTrackStart(trackCount);
            mergeInfo.setPaceStart(paceCount);
            mergeInfo.setStartTime(source.getStartTime());
            mergeInfo.setEndTime(source.getEndTime());

            merged.addDistance(source.getDistance());
            merged.addUpDistance(source.getUpDistance());
            merged.addDownDistance(source.getDownDistance());
            merged.addFlatDistance(source.getFlatDistance());
            merged.addDuration(source.getDuration());
            merged.addUpDuration(source.getUpDuration());
            merged.addDownDuration(source.getDownDuration());
            merged.addFlatDuration(source.getFlatDuration());
            // Start and end keep the earliest start and the latest end across all sources.
            if (source.getStartTime() < startTime) {
                startTime = source.getStartTime();
            }
            if (source.getEndTime() > endTime) {
                endTime = source.getEndTime();
            }
            merged.setMaxSpeed(Math.max(merged.getMaxSpeed(), source.getMaxSpeed()));
            merged.setMaxCadence(Math.max(merged.getMaxCadence(), source.getMaxCadence()));
            merged.setMaxHeartrate(Math.max(merged.getMaxHeartrate(), source.getMaxHeartrate()));
            merged.setMaxPower(Math.max(merged.getMaxPower(), source.getMaxPower()));
            merged.setMaxGrade(Math.max(merged.getMaxGrade(), source.getMaxGrade()));
            merged.addCalorie(source.getCalorie());
            merged.setMinGrade(Math.min(merged.getMinGrade(), source.getMinGrade()));
            merged.addElevationGain(source.getElevationGain());
            merged.addElevationLoss(source.getElevationLoss());
            // Averages are summed here and divided by the merged source count after the loop. The result is a plain
            // mean that ignores duration: 20 and 30 km/h average to 25.
            merged.setAvgSpeed(merged.getAvgSpeed() + source.getAvgSpeed());
            merged.setAvgCadence(merged.getAvgCadence() + source.getAvgCadence());
            merged.setAvgHeartrate(merged.getAvgHeartrate() + source.getAvgHeartrate());
            merged.setAvgPower(merged.getAvgPower() + source.getAvgPower());
            merged.setStep(merged.getStep() + source.getStep());

            List<Trackpoint> trackpoints;
            if (this.cancelled) {
                return merged;
            }
            // At most 10000 sampled trackpoints per source, chosen by the source id and its
            // location source.
            trackpoints = WorkoutDatabaseHelper.queryTrackPointSample(source.getId(), source.getLocSource(), 10000);
            if (trackpoints != null) {
                for (Trackpoint p : trackpoints) {
                    // With the id cleared and the workout id set to the merged record, the save
                    // stores these as new rows under the merged workout instead of reusing the
                    // source's keys.
                    p.setId(null);
                    p.setWorkoutId(merged.getId());
                }
                // Checked again after re-tagging and before the write, so a cancel during the loop
                // above stores no points.
                if (this.cancelled) {
                    return merged;
                }
                WorkoutDatabaseHelper.saveTrackPoints(trackpoints);
                trackCount += trackpoints.size();
                mergeInfo.setTrackEnd(trackCount);
            } else {
                // When no points come back, the range is empty: trackEnd equals trackStart.
                mergeInfo.setTrackEnd(trackCount);
            }

            // 保存配速数据
            if (this.cancelled) {
                return merged;
            }
            paceTracker.loadWorkout(source);
            // Pace points are fetched by the source's UUID, at most 10000, and are re-keyed to the
            // merged UUID below.
            List<PacePoint> pacePoints = WorkoutDatabaseHelper.querySimplePacePoint(source.getUuid(), 10000);
            if (pacePoints != null) {
                for (PacePoint p : pacePoints) {
                    p.setId(null);
                    p.setWorkoutUuid(merged.getUuid());
                }
                if (this.cancelled) {
                    return merged;
                }
                WorkoutDatabaseHelper.savePacePoints(pacePoints);
                paceCount += pacePoints.size();// 已完成点
                mergeInfo.setPaceEnd(paceCount);
            } else {
                mergeInfo.setPaceEnd(paceCount);
            }

            paceTracker.clear();

            // 完成合并记录
            records.add(mergeInfo);
        }

        merged.setStartTime(startTime);
        merged.setEndTime(endTime);
        // Divides by the number of sources merged, not the number passed in: with 3 sources where
        // one was null, sums of 20 and 30 give 25.
        merged.setAvgSpeed(merged.getAvgSpeed() / records.size());
        merged.setAvgCadence(merged.getAvgCadence() / records.size());
        merged.setAvgHeartrate(merged.getAvgHeartrate() / records.size());
        merged.setAvgPower(merged.getAvgPower() / records.size());
        merged.setMergeRecord(JSON.toJSONString(records));
        // A cancelled merge skips the final save; clearAll deletes the first-saved row and its
        // points instead.
        if (!this.cancelled) {
            // 完成合并
            WorkoutDatabaseHelper.save(merged);
        }

        return merged;
    }


    /**
     * Sets the cancel flag, stops the merge pipeline and, if a merged record exists, deletes it on
     * an io thread behind a progress dialog; with no record, only the flag and the unsubscribe
     * take effect.
     */
    @Override
    public void clearAll() {
        // While the flag is set, a repeat call returns here, so the rollback runs at most once per
        // merge.
        if (cancelled) {
            return;
        }
        cancelled = true;
        if (mergeSubscription != null) {
            cancelSubscription(mergeSubscription);
        }
        if (mergedWorkout != null) {
            Observable.just(mergedWorkout)
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Func1<Workout, Observable<Boolean>>() {
                        @Override
                        public Observable<Boolean> call(Workout workout) {
                            // Points are deleted by the same keys the merge loop wrote them under,
                            // the workout id and UUID, before the workout row itself.
                            WorkoutDatabaseHelper.deleteTrackPoint("WORKOUT_ID=?",
                                    new String[]{String.valueOf(mergedWorkout.getId())});
                            WorkoutDatabaseHelper.deletePacePoint("WORKOUT_UUID=?",
                                    new String[]{mergedWorkout.getUuid()});
                            WorkoutDatabaseHelper.delete(mergedWorkout);

                            return Observable.just(true);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean deleted) {
                            onDeleted(deleted);
                        }

                        void onDeleted(Boolean deleted) {
                            if (deleted) {
                                mergedWorkout = null;
                                // cancelled was already set when clearAll started, so the
                                // merge loop stops before further writes.
                                cancelled = true;
                            }
                            view.hideEmpty();
                            view.dismissDialog();
                        }
                    });
            // Shown after subscribing; onDeleted closes it on the main thread once the delete is
            // done.
            view.showProgressRes(R.string.workout_merge_cancel_progressing, false);
        }
    }

    @Override
    public boolean hasWorkouts() {
        // Always true, whatever has been loaded or merged.
        return true;
    }
}
