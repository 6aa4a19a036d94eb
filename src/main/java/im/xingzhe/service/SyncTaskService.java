/*
 * Runs background sync jobs chosen by a bit mask in the start intent: workout upload, a workout
 * job that calls onDelete, POI image upload and launch-banner refresh. start() packs the mask and
 * a Wi-Fi flag into an intent. onHandleIntent tests each bit and hands workout and banner jobs to
 * addTask, which marks their type in runningTypes and runs them from pendingTasks. Workout jobs
 * report through presenter callbacks, rebroadcasting start, per-item progress and finish, with a
 * 30-second timeout posted on the main thread. Each job's finish clears its bits, and the service
 * stops itself once runningTypes reaches zero.
 */
package im.xingzhe.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import im.xingzhe.App;
import im.xingzhe.model.database.LaunchBanner;
import im.xingzhe.model.database.Workout;
import im.xingzhe.mvp.contract.LaunchBannerStore;
import im.xingzhe.mvp.presetner.PoiImageUploader;
import im.xingzhe.mvp.presetner.WorkoutUploadPresenter;
import im.xingzhe.mvp.presetner.compare.ItemActionPresenter;
import im.xingzhe.mvp.repository.BannerRepository;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.Enums;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SyncTaskService extends IntentService {

    private static final String TAG = "SyncTaskService";

    public static final int TASK_WORKOUT = 0x0001;
    public static final int TASK_IMAGE = 0x0002;
    public static final int TASK_BANNER = 0x0004;
    /**
     * Equals TASK_WORKOUT | TASK_BANNER (1 + 4), so any mask containing 5 also passes the workout
     * and banner checks in onHandleIntent.
     */
    public static final int TASK_WORKOUT_FULL = 0x0005;

    public static final String EXTRA_TASK_ID = "sync_task_id";
    public static final String EXTRA_ONLY_WIFI = "sync_only_wifi";

    public static final String ACTION_SYNC_WORKOUT = "im.xingzhe.ACTION.sync.workout";
    public static final String ACTION_SYNC_PROGRESS = "im.xingzhe.ACTION.sync.progress";
    public static final String ACTION_SYNC_RUNNING = "im.xingzhe.ACTION.sync.running";

    public static final String EXTRA_UPDATE = "extra_update";

    /**
     * Queue filled by addTask and drained at once by runPendingTasks in the same call; it is
     * created in onCreate.
     */
    private LinkedList<SyncTask> pendingTasks;

    /**
     * Bit mask of task types now running. It is set in SyncTask.setTaskType and cleared in finish,
     * and a value of zero after finish stops the service.
     */
    private int runningTypes = 0;

    public SyncTaskService() {
        super("SyncTaskService");
    }

    /**
     * taskId is a mask of TASK_* bits; for example TASK_WORKOUT | TASK_IMAGE = 3 runs both jobs.
     */
    public static void start(Context context, int taskId, boolean onlyWifi) {
        Intent intent = new Intent(context, SyncTaskService.class);
        intent.putExtra(EXTRA_TASK_ID, taskId);
        intent.putExtra(EXTRA_ONLY_WIFI, onlyWifi);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra gives 0, which matches no check, so nothing runs. With a mask of 5, the
        // full job sets bits 1 and 4 in runningTypes first. Unless it has already finished, the
        // workout and banner calls below then hit addTask's running check and only broadcast
        // ACTION_SYNC_RUNNING.
        int taskId = intent.getIntExtra(EXTRA_TASK_ID, 0);

        if ((taskId & TASK_WORKOUT_FULL) == TASK_WORKOUT_FULL) {
            syncWorkoutsFull(intent);
        }

        if ((taskId & TASK_WORKOUT) == TASK_WORKOUT) {
            syncWorkouts(intent);
        }

        if ((taskId & TASK_IMAGE) == TASK_IMAGE) {
            syncImage(intent);
        }

        if ((taskId & TASK_BANNER) == TASK_BANNER) {
            syncBanners(intent);
        }
    }

    private void syncImage(Intent intent) {
        // Image upload bypasses addTask, so it is never recorded in runningTypes and ignores the
        // Wi-Fi-only flag; it is skipped only when the network is disabled.
        if (App.networkState == Enums.NetworkState.disable) {
            return;
        }

        PoiImageUploader presenter = new PoiImageUploader();
        // An image_id extra uploads that one item; without it (-1) every pending image is
        // uploaded.
        long localId = intent.getLongExtra("image_id", -1);
        if (localId != -1) {
            presenter.uploadById(localId);
        } else {
            presenter.uploadPending();
        }
    }

    private void syncWorkouts(final Intent intent) {
        // Defaults to Wi-Fi only when the caller did not set the flag.
        boolean onlyWifi = intent.getBooleanExtra(EXTRA_ONLY_WIFI, true);
        addTask(TASK_WORKOUT, onlyWifi, new SyncTask<Workout>() {
            private ItemActionPresenter presenter;

            // Fires after 30 seconds unless onFinished removes it first; it runs on the main
            // thread and calls the presenter's onAdd as the timeout step.
            private Runnable timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    presenter.onAdd();
                }
            };

            @Override
            void execute() {
                // A positive workout_id edits that single workout; otherwise the current user's
                // uploads start. If no one is logged in, no presenter call is made, yet the
                // timeout is still posted.
                long localWorkoutId = intent.getLongExtra("workout_id", -1);
                presenter = new WorkoutUploadPresenter(this);
                if (localWorkoutId > 0) {
                    presenter.onEdit(localWorkoutId);
                } else {
                    if (App.getInstance().isLoggedIn()) {
                        presenter.onShare(App.getInstance().getCurrentUserId());
                    }
                }

                // 三十秒后触发超时处理
                mainHandler.postDelayed(timeoutRunnable, 30000);
            }

            @Override
            public void onStart(List<Workout> workouts) {
                // An empty list finishes the task at once, releasing its bit, but the start
                // broadcast with size 0 is still sent below.
                if (workouts.isEmpty()) {
                    finish();
                }

                // The start broadcast carries start=true with the list and its size; the finish
                // broadcast reuses this action with start=false.
                Intent intent = createBroadcastIntent(ACTION_SYNC_WORKOUT);
                intent.putExtra(EXTRA_UPDATE, new ArrayList<>(workouts));
                intent.putExtra("start", true);
                intent.putExtra("size", workouts.size());
                sendBroadcast(intent);
            }

            @Override
            public void onProgress(Workout workout, Map<String, Object> data) {
                if (workout != null) {
                    // Relies on the presenter putting a Boolean under success and an Integer under
                    // index in data.
                    Intent intent = createBroadcastIntent(ACTION_SYNC_PROGRESS).putExtra(EXTRA_UPDATE, (Parcelable) workout);
                    intent.putExtra("success", (Boolean) data.get("success"));
                    intent.putExtra("index", (Integer) data.get("index"));
                    sendBroadcast(intent);

                    BikeLogger.logDebug(TAG,
                            "onUpdate ---" +
                            " success = " + data.get("success") +
                            " index = " + data.get("index"));
                }
            }

            @Override
            public void onFinished(List<Workout> successList, List<Workout> failList) {
                Intent intent = createBroadcastIntent(ACTION_SYNC_WORKOUT);
                // Successes come first, then failures, in one list; receivers split them using
                // success_size and fail_size.
                ArrayList<Workout> list = new ArrayList<>(successList);
                list.addAll(failList);
                intent.putExtra(EXTRA_UPDATE, list);
                intent.putExtra("start", false);
                intent.putExtra("success_size", successList.size());
                intent.putExtra("fail_size", failList.size());
                sendBroadcast(intent);

                // Cancel the pending timeout before releasing the task, so onAdd is not called
                // after the job has ended.
                mainHandler.removeCallbacks(timeoutRunnable);

                // The base onFinished calls finish, which clears this task's bit.
                super.onFinished(successList, failList);
            }
        });
    }

    private void syncWorkoutsFull(final Intent intent) {
        // Fixed to false, so the Wi-Fi gate in runPendingTasks never skips this job.
        boolean onlyWifi = false;
        addTask(TASK_WORKOUT_FULL, onlyWifi, new SyncTask<Workout>() {
            private ItemActionPresenter presenter;

            private Runnable timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    presenter.onAdd();
                }
            };

            @Override
            void execute() {
                long localWorkoutId = intent.getLongExtra("workout_id", -1);
                presenter = new WorkoutUploadPresenter(this);
                // Only a positive workout_id triggers onDelete; without one, no presenter call is
                // made and only the posted timeout remains.
                if (localWorkoutId > 0) {
                    presenter.onDelete(localWorkoutId);
                }

                // 三十秒后触发超时处理
                mainHandler.postDelayed(timeoutRunnable, 30000);
            }

            @Override
            public void onStart(List<Workout> workouts) {
                if (workouts.isEmpty()) {
                    finish();
                }

                // Same broadcasts as the plain workout job; receivers tell them apart by the
                // EXTRA_TASK_ID value 5 that createBroadcastIntent adds.
                Intent intent = createBroadcastIntent(ACTION_SYNC_WORKOUT);
                intent.putExtra(EXTRA_UPDATE, new ArrayList<>(workouts));
                intent.putExtra("start", true);
                intent.putExtra("size", workouts.size());
                sendBroadcast(intent);
            }

            @Override
            public void onProgress(Workout workout, Map<String, Object> data) {
                if (workout != null) {
                    Intent intent = createBroadcastIntent(ACTION_SYNC_PROGRESS).putExtra(EXTRA_UPDATE, (Parcelable) workout);
                    intent.putExtra("success", (Boolean) data.get("success"));
                    intent.putExtra("index", (Integer) data.get("index"));
                    sendBroadcast(intent);

                    BikeLogger.logDebug(TAG,
                            "onUpdate ---" +
                                    " success = " + data.get("success") +
                                    " index = " + data.get("index"));
                }
            }

            @Override
            public void onFinished(List<Workout> successList, List<Workout> failList) {
                Intent intent = createBroadcastIntent(ACTION_SYNC_WORKOUT);
                ArrayList<Workout> list = new ArrayList<>(successList);
                list.addAll(failList);
                intent.putExtra(EXTRA_UPDATE, list);
                intent.putExtra("start", false);
                intent.putExtra("success_size", successList.size());
                intent.putExtra("fail_size", failList.size());
                sendBroadcast(intent);

                mainHandler.removeCallbacks(timeoutRunnable);

                super.onFinished(successList, failList);
            }
        });
    }

    private void syncBanners(Intent intent) {
        boolean onlyWifi = intent.getBooleanExtra(EXTRA_ONLY_WIFI, true);
        addTask(TASK_BANNER, onlyWifi, new SyncTask<LaunchBanner>() {
            @Override
            void execute() {
                // Runs synchronously inside execute: loads the banners, saves each one, then
                // finishes. An exception here is caught in runPendingTasks, which also calls
                // finish.
                LaunchBannerStore bannerStore = new BannerRepository();
                List<LaunchBanner> banners = bannerStore.loadLaunchBanners();
                for (LaunchBanner banner : banners) {
                    bannerStore.saveLaunchBanner(banner);
                }
                finish();
            }

            @Override
            public void onStart(List<LaunchBanner> data) {
                // do nothing
            }

            @Override
            public void onProgress(LaunchBanner data, Map<String, Object> extra) {
                // do nothing
            }
        });
    }

    /**
     * A type whose bits are all already set in runningTypes is refused with an ACTION_SYNC_RUNNING
     * broadcast carrying the type. setTaskType must run before the task executes, so that its
     * finish clears the same bits.
     */
    public void addTask(int taskType, boolean onlyWifi, SyncTask task) {
        if ((runningTypes & taskType) == taskType) {
            sendBroadcast(new Intent(ACTION_SYNC_RUNNING).putExtra(EXTRA_TASK_ID, taskType));
            return;
        }

        BikeLogger.logDebug(TAG, "addTask --- " + taskType);
        task.setTaskType(taskType);
        task.setOnlyWifi(onlyWifi);
        pendingTasks.add(task);
        runPendingTasks();
    }

    private void runPendingTasks() {
        // Tasks run one after another on the calling thread. Workout tasks return from execute
        // right after starting the presenter, so the loop moves on while their callbacks are still
        // pending.
        while (!pendingTasks.isEmpty()) {
            SyncTask task = pendingTasks.pop();
            // A Wi-Fi-only task on any other network is finished without running, which frees its
            // bit.
            if (task.isOnlyWifi() && App.networkState != Enums.NetworkState.wifi) {
                task.finish();
                continue;
            }

            try {
                task.execute();
            } catch (Exception e) {
                e.printStackTrace();
                task.finish();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BikeLogger.logInfo(TAG, "onCreate");
        // Created here, so addTask can only be used once the service has been created.
        pendingTasks = new LinkedList<>();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns null; the service is used only through startService.
        return null;
    }

    /**
     * Main-looper handler used to post and cancel the workout timeouts, so they run on the UI
     * thread rather than on the intent worker thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * An inner class, so each task reads and writes the enclosing service's runningTypes and can
     * stop the service.
     */
    public abstract class SyncTask<T extends Parcelable> implements Serializable {

        private int taskType;
        private boolean onlyWifi;

        void setTaskType(int taskType) {
            this.taskType = taskType;
            // Marking the type running here is what makes addTask reject a repeat request.
            SyncTaskService.this.runningTypes |= taskType;
        }

        void setOnlyWifi(boolean onlyWifi) {
            this.onlyWifi = onlyWifi;
        }

        boolean isOnlyWifi() {
            return onlyWifi;
        }

        abstract void execute();

        public abstract void onStart(List<T> data);

        public abstract void onProgress(T data, Map<String, Object> extra);

        public void onFinished(List<T> successData, List<T> failData) {
            finish();
        }

        /**
         * Tags every broadcast with this task's type so receivers can tell the jobs apart.
         */
        Intent createBroadcastIntent(String action) {
            return new Intent(action).putExtra(EXTRA_TASK_ID, taskType);
        }

        public void finish() {
            BikeLogger.logDebug(TAG, "Task destroy --- " + taskType);
            // Bits are cleared only when all of them are still set, so a second finish for the
            // same task does nothing. For example, with runningTypes 5, a type-1 finish leaves 4
            // and keeps the service alive.
            if ((SyncTaskService.this.runningTypes & taskType) == taskType) {
                SyncTaskService.this.runningTypes &= ~taskType;
                // When the last running task finishes, stopSelf() stops the whole service.
                if (SyncTaskService.this.runningTypes == 0) {
                    SyncTaskService.this.stopSelf();
                }
            }
        }
    }
}
