/*
 * Runs workout cleanup and merge jobs through WorkoutCleanupContract and reports start, progress
 * and final results to a SyncTask. allWorkouts gathers every workout handed to the model, and the
 * shared result callback fills succeededWorkouts and failedWorkouts. isBatchComplete calls
 * onFinished once those two together reach the size of allWorkouts. onEdit and onDelete load one
 * workout by id on an io thread and handle it on the main thread. onShare lets the model load a
 * list, and onAdd has the model clean up, then recounts all unsucceeded workouts as failed.
 */
package im.xingzhe.mvp.presetner;

import im.xingzhe.mvp.contract.ResultCallback;
import im.xingzhe.mvp.contract.WorkoutCleanupContract;
import im.xingzhe.mvp.presetner.compare.ItemActionPresenter;
import im.xingzhe.mvp.repository.WorkoutSyncPresenter;
import im.xingzhe.model.database.Workout;
import im.xingzhe.service.SyncTaskService;
import im.xingzhe.util.Enums;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 处理运动记录同步任务的 Presenter，向 SyncTask 报告进度和结果.
 */

public class WorkoutUploadPresenter implements ItemActionPresenter {

    private WorkoutCleanupContract syncModel;

    /**
     * Never cleared here, so the sizes in progress maps span every call made on this presenter.
     */
    private List<Workout> allWorkouts;
    private LinkedList<Workout> succeededWorkouts;
    private LinkedList<Workout> failedWorkouts;
    /**
     * One callback instance shared by all jobs, so results from different calls land in the same
     * lists.
     */
    private ResultCallback<Workout, Workout> resultCallback;
    private SyncTaskService.SyncTask<Workout> syncTask;

    public WorkoutUploadPresenter(SyncTaskService.SyncTask<Workout> task) {
        this.syncTask = task;
        this.syncModel = new WorkoutSyncPresenter();
        allWorkouts = new LinkedList<>();
        succeededWorkouts = new LinkedList<>();
        failedWorkouts = new LinkedList<>();

        resultCallback = createResultCallback();
    }

    @Override
    public void onEdit(long workoutId) {
        // The id lookup runs on an io thread; getById may give null, which onNext handles.
        Observable.just(workoutId)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Long, Observable<Workout>>() {
                    @Override
                    public Observable<Workout> call(Long aLong) {
                        return Observable.just(Workout.getById(aLong));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Workout>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error, each tracked workout not yet settled is marked failed before
                        // finishing.
                        for (Workout workout : allWorkouts) {
                            if (!succeededWorkouts.contains(workout) && !failedWorkouts.contains(workout)) {
                                failedWorkouts.add(workout);
                            }
                        }
                        syncTask.onFinished(succeededWorkouts, failedWorkouts);
                    }

                    @Override
                    public void onNext(Workout workout) {
                        if (workout == null) {
                            // No workout for the id: finish with the current lists, adding
                            // nothing.
                            syncTask.onFinished(succeededWorkouts, failedWorkouts);
                            return;
                        }

                        List<Workout> workoutsToCleanup = new ArrayList<>(1);

                        // Only NotUpload workouts are cleaned up; an uploaded one leaves the list
                        // empty and allWorkouts unchanged.
                        if (workout.getUploadStatus() == Enums.UploadStatus.NotUpload) {
                            workoutsToCleanup.add(workout);
                        }

                        allWorkouts.addAll(workoutsToCleanup);

                        // 接管整理的任务
                        boolean cleanupOk = syncModel.cleanupSelected(workoutsToCleanup, resultCallback);
                        if (cleanupOk) {
                            // onStart gets the whole allWorkouts, including workouts from earlier
                            // calls.
                            syncTask.onStart(allWorkouts);
                        } else {
                            failedWorkouts.addAll(workoutsToCleanup);
                            syncTask.onFinished(succeededWorkouts, failedWorkouts);
                        }
                    }
                });
    }

    @Override
    public void onDelete(long workoutId) {
        Observable.just(workoutId)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Long, Observable<Workout>>() {
                    @Override
                    public Observable<Workout> call(Long aLong) {
                        return Observable.just(Workout.getById(aLong));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Workout>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        for (Workout workout : allWorkouts) {
                            if (!succeededWorkouts.contains(workout) && !failedWorkouts.contains(workout)) {
                                failedWorkouts.add(workout);
                            }
                        }
                        syncTask.onFinished(succeededWorkouts, failedWorkouts);
                    }

                    @Override
                    public void onNext(Workout workout) {
                        if (workout == null) {
                            syncTask.onFinished(succeededWorkouts, failedWorkouts);
                            return;
                        }

                        // Every loaded workout goes to mergeWorkouts, with no upload-status
                        // filter.
                        List<Workout> workoutToMerge = new ArrayList<>(1);

                        workoutToMerge.add(workout);

                        allWorkouts.addAll(workoutToMerge);

                        // 接管整理的任务
                        boolean mergeOk = syncModel.mergeWorkouts(workoutToMerge, resultCallback);
                        if (mergeOk) {
                            syncTask.onStart(allWorkouts);
                        } else {
                            failedWorkouts.addAll(workoutToMerge);
                            syncTask.onFinished(succeededWorkouts, failedWorkouts);
                        }
                    }
                });
    }

    @Override
    public void onShare(long workoutId) {
        syncModel.loadWorkoutsToCleanup(workoutId, new Subscriber<List<Workout>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                for (Workout workout : allWorkouts) {
                    if (!succeededWorkouts.contains(workout) && !failedWorkouts.contains(workout)) {
                        failedWorkouts.add(workout);
                    }
                }

                syncTask.onFinished(succeededWorkouts, failedWorkouts);
            }

            @Override
            public void onNext(List<Workout> filteredWorkouts) {
                allWorkouts.addAll(filteredWorkouts);

                // 接管整理的任务
                boolean cleanupOk = syncModel.cleanupSelected(filteredWorkouts, resultCallback);
                if (cleanupOk) {
                    // Unlike onEdit and onDelete, onStart here gets only this call's list.
                    syncTask.onStart(filteredWorkouts);
                } else {
                    failedWorkouts.addAll(filteredWorkouts);
                    syncTask.onFinished(succeededWorkouts, failedWorkouts);
                }
            }
        });
    }

    @Override
    public void onAdd() {
        syncModel.cleanupWorkouts();

        // Rebuilt from scratch: with 3 workouts tracked and 1 succeeded, failed becomes the other
        // 2, whatever it held before.
        failedWorkouts.clear();
        // 重新统计未成功的运动
        for (int i = 0; i < allWorkouts.size(); i++) {
            Workout w = allWorkouts.get(i);
            if (!succeededWorkouts.contains(w)) {
                failedWorkouts.add(w);
            }
        }
        syncTask.onFinished(succeededWorkouts, failedWorkouts);
    }

    // 处理每个运动的结果.
    private ResultCallback<Workout, Workout> createResultCallback() {
        return new ResultCallback<Workout, Workout>() {

            @Override
            public void onResult(Workout data) {
                // Duplicate successes are ignored, so each workout counts once.
                if (succeededWorkouts.contains(data)) {
                    // do nothing.
                    return;
                }
                succeededWorkouts.add(data);
                HashMap<String, Object> map = new HashMap<>();
                map.put("success", true);
                // "index" is the success count after adding: with 3 tracked, the second success
                // sends index 2 of size 3.
                map.put("index", succeededWorkouts.size());
                map.put("size", allWorkouts.size());

                // isBatchComplete both tests and finishes, so the last result triggers onFinished
                // instead of a progress report; with 3 tracked, the third success sends no
                // progress.
                if (!isBatchComplete()) {
                    syncTask.onProgress(data, map);
                }
            }

            @Override
            public void onError(Workout ref, Throwable e) {
                if (failedWorkouts.contains(ref)) {
                    // do nothing.
                    return;
                }
                HashMap<String, Object> map = new HashMap<>();
                map.put("success", false);
                // The map is built before the failure is added, so "index" counts successes only.
                map.put("index", succeededWorkouts.size());
                map.put("size", allWorkouts.size());

                failedWorkouts.add(ref);
                if (!isBatchComplete()) {
                    syncTask.onProgress(ref, map);
                }
            }
        };
    }

    private boolean isBatchComplete() {
        // With nothing tracked, the first result already finishes the batch.
        if (allWorkouts.size() <= succeededWorkouts.size() + failedWorkouts.size()) {
            syncTask.onFinished(succeededWorkouts, failedWorkouts);
            return true;
        }
        return false;
    }
}
