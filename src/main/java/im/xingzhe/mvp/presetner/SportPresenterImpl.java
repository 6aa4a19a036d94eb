/*
 * Drives a sport session from the screen side. startWorkout hands the workout id to
 * RemoteServiceManager and, unless sport messages are enabled, turns push off. lock stops the
 * workout on an io thread, then on the main thread restarts location polling and begins a finish
 * countdown. With the network disabled, the countdown opens SportFinishActivity on its own;
 * otherwise SyncTaskService is started, and whichever comes last (the countdown end or a sync
 * broadcast for the same uuid) opens the finish screen. Start and stop commands also arrive by
 * broadcast and by SharedHolder events, registered in resume and removed in stop.
 */
package im.xingzhe.mvp.presetner;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.workout.WorkoutDetailActivity;
import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.calc.display.RemoteServiceManager;
import im.xingzhe.chat.jump.IntentJumper;
import im.xingzhe.model.WorkoutDatabaseHelper;
import im.xingzhe.model.database.IWorkout;
import im.xingzhe.model.database.Workout;
import im.xingzhe.model.event.SportOptionEvent;
import im.xingzhe.mvp.presetner.compare.ActivityPresenter;
import im.xingzhe.mvp.view.activity.SportFinishActivity;
import im.xingzhe.mvp.view.compare.LoadingErrorView;
import im.xingzhe.service.SyncTaskService;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaiduLocationManager;
import im.xingzhe.settings.RemoteSharedPrefs;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.Enums;
import im.xingzhe.util.ProcessInfo;
import im.xingzhe.util.SharedHolder;
import im.xingzhe.util.PushUtils;
import im.xingzhe.view.ProgressDialogHelper;
import im.xingzhe.view.StyledAlertDialogBuilder;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SportPresenterImpl extends BaseDisplayPresenter implements ActivityPresenter {

    private static final String TAG = "SportPresenterImpl";

    /**
     * The screen being driven; every use checks it for null because destroy clears it while async
     * work may still finish.
     */
    private LoadingErrorView view;
    private AlertDialog dialog;
    private ProgressDialogHelper countdownDialog;
    /**
     * countdownDone and workoutUpdated form a two-flag handshake on the online path: each side
     * sets its own flag and opens the finish screen only if the other is already set;
     * openFinishActivity clears both.
     */
    private boolean countdownDone;
    private boolean workoutUpdated;
    /**
     * Lets showEmpty register the sync receiver once and destroy unregister it only when
     * registered, since Android throws IllegalArgumentException when unregistering a receiver that
     * is not registered.
     */
    private boolean syncReceiverRegistered;

    private Workout workout;

    // 0: 未运动, 1: 运动中, 2: 已结束
    protected int sportState = 0;
    /**
     * Set by startWorkout, overwritten by the id of every display point, zeroed after a stop;
     * getElapsedTime returns it.
     */
    protected long workoutId = 0;

    /**
     * Countdown lengths in one-second ticks; startCountdown tells offline from online by comparing
     * its count with offlineCountdown, so the two values must stay different.
     */
    private int offlineCountdown = 2;
    private int onlineCountdown = 3;

    SportPresenterImpl(LoadingErrorView view) {
        this.view = view;
    }

    @Override
    public void resume() {
        // Registers the command receiver and the SharedHolder subscriber; stop undoes both, so
        // each stop must follow a resume.
        hideLoading();
    }

    @Override
    public void stop() {
        unregisterCommandReceiver();
    }

    @Override
    public void destroy() {
        // The view is cleared after super.destroy so countdown and sync callbacks that arrive
        // later skip their view work.
        super.destroy();
        view = null;
        if (syncReceiverRegistered) {
            App.getInstance().unregisterReceiver(syncReceiver);
            syncReceiverRegistered = false;
        }
        if (countdownDialog != null) {
            countdownDialog.dismiss();
        }
    }

    @Override
    public void startWorkout(final long workoutId) {
        BikeLogger.logDebug(TAG, "startSport: workout Id=" + workoutId);
        this.workoutId = workoutId;
        this.sportState = 1;
        if (view != null) {
            view.showLoadingError(sportState);
        }

        // Location polling is stopped for the session; lock restarts it once the workout has
        // stopped.
        BaiduLocationManager.getInstance().stop();

        // The remote service gets the id together with the data types to record, read from
        // RemoteSharedPrefs at start.
        RemoteServiceManager.getInstance().startWorkout(workoutId, RemoteSharedPrefs.getInstance().getSportDataTypes());

        // 推送处理
        if (!RemoteSharedPrefs.getInstance().isSportMessageEnabled()) {
            // lock turns push back on under the same condition, so the two stay balanced as long
            // as the setting does not change mid-session.
            PushUtils.setPushEnabled(false);
            PushUtils.handlePushSwitchChat(false);
        }

        Context context = App.getInstance();
        // The process checked is named after the package name plus ":remote".
        ProcessInfo.checkProcess(context, context.getPackageName() + ":remote");
    }

    @Override
    public void lock() {
        // stopWorkout runs on an io thread. The follow-up touches views and dialogs, so it is
        // observed on the main thread. The stopped workout's id is kept now: once the service has
        // stopped, a display poll can bring a point with id 0 before the follow-up runs.
        final long stoppedId = workoutId;
        addSubscription(Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                RemoteServiceManager.getInstance().stopWorkout();
                // 恢复推送处理
                if (!RemoteSharedPrefs.getInstance().isSportMessageEnabled()) {
                    PushUtils.setPushEnabled(true);
                    PushUtils.handlePushSwitchChat(true);
                }

                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Boolean>() {
            @Override
            public void onCompleted() {
                // Looks the stopped workout up by its id.
                beginSportCountdown(stoppedId, false);

                //锁屏时重新启动百度定位
                BaiduLocationManager.getInstance().startPolling();
                workoutId = 0;
                // The state is read back from the service rather than set to 2, so a service that
                // still reports sporting keeps the presenter running.
                sportState = RemoteServiceManager.getInstance().isSporting() ? 1 : 2;
                if (view != null) {
                    view.onSportStopped();
                }
                BikeLogger.logVerbose(TAG, "stopSport >>>>");
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Boolean completed) {

            }
        }));
    }

    @Override
    public void setWorkoutPaused(long workoutId, boolean goToRecord) {
        // The status is saved first because beginSportCountdown reloads the workout by id.
        this.markWorkoutStarted(workoutId);
        beginSportCountdown(workoutId, goToRecord);
    }

    private void beginSportCountdown(long workoutId, boolean goToRecord) {
        // An unknown id ends here with no countdown or sync, so the finish screen never opens.
        Workout workout = Workout.getById(workoutId);
        if(workout == null) {
            return;
        }

        // With networking disabled the countdown opens the finish screen itself; otherwise the
        // workout is kept so syncReceiver can match its uuid.
        if(App.networkState == Enums.NetworkState.disable) {
            startCountdown(offlineCountdown, workout);

        } else {
            //开始监听同步
            this.workout = workout;
            // The upload runs in SyncTaskService; its outcome comes back as the broadcast that
            // showEmpty registers for.
            this.startSyncService(workout);
            this.showEmpty();

            // 开始倒计时
            startCountdown(onlineCountdown, workout);
        }
    }

    private void showEmpty() {
        // Registered at most once per presenter; only destroy unregisters it, so later sessions
        // reuse the same registration.
        if (syncReceiverRegistered) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("im.xingzhe.ACTION.sync.workout");
        App.getInstance().registerReceiver(syncReceiver, intentFilter);
        syncReceiverRegistered = true;
    }

    private void markWorkoutStarted(long workoutId) {
        Workout workout = Workout.getById(workoutId);
        if(workout != null) {
            workout.setWorkStatus(32);
            WorkoutDatabaseHelper.save(workout);
        }
    }

    private void startSyncService(Workout workout) {
        Intent intent = new Intent(App.getInstance(), SyncTaskService.class);
        intent.putExtra("sync_task_id", 1);
        intent.putExtra("workout_id", workout.getId());
        // sync_only_wifi is true only when the auto-upload mode is 2; any other mode sends false.
        intent.putExtra("sync_only_wifi", AppSettings.getInstance().getAutoUploadMode() == 2);
        App.getInstance().startService(intent);
    }

    private void showAutoUploadDialog(Workout workout) {
        // The mode is set to 1 before the dialog is built, even when there is no view to show it.
        AppSettings.getInstance().setAutoUploadMode(1);

        if(view != null) {
            new StyledAlertDialogBuilder(view.getNavActivity())
                    .setTitle(R.string.sport_dialog_auto_upload_title)
                    .setMessage(R.string.sport_dialog_auto_upload_content)
                    .setPositiveButton(R.string.dialog_btn_known, (dialog, which) -> {
                        // The button opens the workout detail screen and then starts the sync for
                        // the same workout.
                        openWorkoutDetail(workout);
                        startSyncService(workout);
                    })
                    .show();
        }
    }

    private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            BikeLogger.logDebug(TAG, String.valueOf(this.getClass()) + " onReceive action = " + action);
            // A null action is dropped here because switching on a null String throws
            // NullPointerException.
            if(action == null) {
                return;
            }

            switch (action) {
                case "im.xingzhe.action.COMMAND_START_SPORT":
                    // Commands carry no id, so 0 is passed; later display points overwrite
                    // workoutId.
                    startWorkout(0);
                    break;

                case "im.xingzhe.action.COMMAND_STOP_SPORT":
                    // Stops exactly as a direct lock call does, including the finish countdown.
                    SportPresenterImpl.this.lock();
                    break;

                default:
                    break;
            }
        }
    };

    // WorkoutActionReceiver posts its start and stop on SharedHolder; they act as commandReceiver's.
    private Object sportOptionSubscriber = new Object() {
        // Otto delivers posted SportOptionEvent objects to this method by parameter type while the
        // object is registered; options other than start and stop are ignored.
        @com.squareup.otto.Subscribe
        public void onSportOption(SportOptionEvent event) {
            if (event.getOption() == SportOptionEvent.OPTION_START) {
                startWorkout(0);
            } else if (event.getOption() == SportOptionEvent.OPTION_STOP) {
                SportPresenterImpl.this.lock();
            }
        }
    };

    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only this action is in the filter; anything else is ignored.
            if(!"im.xingzhe.ACTION.sync.workout".equals(action)) {
                return;
            }

            // A broadcast with start set to true marks an upload beginning and carries no result,
            // so only end broadcasts go on.
            boolean started = intent.getBooleanExtra("start", false);
            if(started) { // 上传开始
                return;
            }

            ArrayList<Workout> workouts = intent.getParcelableArrayListExtra("extra_update");
            // A missing or empty list, or no pending workout, leaves nothing to match.
            if(workouts == null || workouts.isEmpty() || workout == null) {
                return;
            }

            Workout update = null;
            for(Workout w : workouts) {
                // Matching is by uuid, not by id, and the first match wins.
                if(workout.getUuid().equals(w.getUuid())) {
                    update = w;
                    break;
                }
            }

            if(update != null) {
                workout = update;
                // The synced copy replaces the pending workout; if the countdown has not ended
                // yet, its completion opens the screen instead.
                workoutUpdated = true;
                if(countdownDone) {
                    openFinishActivity(workout, true);
                }
            }
        }
    };

    private void startCountdown(final int count, final Workout workout) {
        if(view == null) {
            return;
        }

        // tips must hold at least count entries and count must be at least 1, or the index
        // computed below falls outside the array.
        final String[] tips = view.getNavActivity().getResources().getStringArray(R.array.track_tip);
        countdownDialog = new ProgressDialogHelper(view.getNavActivity(), false, null);
        // interval emits 0, 1, 2, … one second apart, starting after one second; take(count + 1)
        // keeps count + 1 ticks, so the online count of 3 emits 0 to 3 and completes after about
        // four seconds.
        Observable.interval(1, 1, TimeUnit.SECONDS).take(count + 1)
                .map(new Func1<Long, String>() {
                    @Override
                    public String call(Long aLong) {
                        // The extra last tick repeats the final tip: for count 3, ticks 0, 1, 2, 3
                        // map to tips 0, 1, 2, 2.
                        int tipIndex = aLong.intValue() < count ? aLong.intValue() : count - 1;
                        return tips[tipIndex];
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                        // Offline, the local workout opens directly with isHeat false; online, the
                        // countdown is only marked done, and the synced workout opens if the
                        // broadcast has already come.
                        if(count == offlineCountdown) { //离线模式
                            openFinishActivity(workout, false);

                        } else {
                            countdownDone = true;
                            if(workoutUpdated) {
                                openFinishActivity(SportPresenterImpl.this.workout, true);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String tip) {
                        // Each tick replaces the dialog text with the next tip.
                        countdownDialog.setMessage(tip);
                    }
                });
    }

    private void showLoading() {
        if (countdownDialog != null) {
            // Dismissal can throw if the dialog's window is already gone; the error is printed and
            // the reference is still cleared.
            try {
                countdownDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            countdownDialog = null;
        }
    }

    private void openFinishActivity(IWorkout workout, boolean isHeat) {
        if(this.view != null) {
            // Without a view nothing opens and both flags keep their values.
            showLoading();
            Intent intent = new Intent(view.getNavActivity(), SportFinishActivity.class);
            intent.putExtra("workout", workout);
            intent.putExtra("is_heat", isHeat);
            view.getNavActivity().startActivity(intent);
            // Both flags are reset so the next countdown waits for a fresh sync broadcast.
            countdownDone = false;
            workoutUpdated = false;
        }
    }

    private void openWorkoutDetail(Workout workout) {
        WorkoutDetailActivity.start(App.getInstance(), workout, true);
    }

    private void hideLoading() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("im.xingzhe.action.COMMAND_START_SPORT");
        filter.addAction("im.xingzhe.action.COMMAND_STOP_SPORT");
        // With a broadcast permission, only senders holding that permission can deliver these
        // commands.
        App.getInstance().registerReceiver(commandReceiver, filter, "im.xingzhe.sport.statues", null);
        SharedHolder.getInstance().register(sportOptionSubscriber);
    }

    private void unregisterCommandReceiver() {
        if (commandReceiver != null) {
            // Android's unregisterReceiver throws IllegalArgumentException if resume has not
            // registered the receiver first.
            App.getInstance().unregisterReceiver(commandReceiver);
            SharedHolder.getInstance().unregister(sportOptionSubscriber);
        }
    }

    /**
     * 绑定Activity, 用于弹出对话框
     *
     * @param activity
     */
    @Override
    public void bindActivity(Activity activity) {
        // A dialog already on screen is left as it is, so repeated calls show a single dialog.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        dialog = new StyledAlertDialogBuilder(activity)
                .setTitle(R.string.sport_gps_located_failed_title)
                .setMessage(R.string.sport_gps_located_failed)
                .setPositiveButton(R.string.dialog_btn_goto_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (activity != null) {
                            IntentJumper.openWebPage(activity, "http://www.docs.example/document/299/", null);
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_btn_cancel, null)
                .show();

    }

    /**
     * 隐藏对话框
     */
    @Override
    public void unlock() {
        if (dialog != null && dialog.isShowing()) {
            // The field is cleared so the next bindActivity builds a new dialog.
            dialog.cancel();
            dialog = null;
        }
    }

    @Override
    protected void onDisplayPoint(DisplayPoint point) {
        // Every display point overwrites the id, whatever it holds.
        workoutId = point.getId();
    }

    @Override
    public long getElapsedTime() {
        // Returns workoutId as held: the started id, the latest display point's id, or 0 after a
        // stop.
        return workoutId;
    }

    @Override
    public boolean isRunning() {
        // Only state 1 counts as running; 0 and 2 both give false.
        return sportState == 1;
    }
}
