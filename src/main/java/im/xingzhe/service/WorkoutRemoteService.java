/*
 * Runs workout recording in its own service and exposes it to other processes through a
 * WorkoutRemoteService2 binder. onStartCommand starts a session in one of two ways: from an
 * explicit request, which can pass a workout id to continue, or from a daemon start, which
 * continues the workout returned by queryLastExceptionWorkout for the current user. startSport
 * then opens GPS when needed, holds a wake lock, goes foreground, listens for calls, creates the
 * sport engine, and starts a one-second timer and a periodic daemon job. The timer refreshes
 * lastDisplayPoint from the sport engine, and the binder's getLastPoint returns that value while a
 * session runs; outside a session the binder computes points with separate display and idle
 * engines. stopSport undoes the session steps and is guarded by isSporting, while onDestroy also
 * releases the engines, the settings listener and the shared managers.
 */
package im.xingzhe.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Process;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import im.xingzhe.R;
import im.xingzhe.activity.LaunchActivity;
import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.calc.data.WorkoutSample;
import im.xingzhe.calc.display.SourcePointManager;
import im.xingzhe.calc.tracking.RecorderFactory;
import im.xingzhe.calc.view.listener.CalcEngine;
import im.xingzhe.common.engin.resave.GpsPointWriter;
import im.xingzhe.common.engin.resave.LocationSimulator;
import im.xingzhe.common.keepalive.DaemonAlarm;
import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.lib.devices.api.DeviceHub;
import im.xingzhe.lib.devices.manager.DeviceManager2;
import im.xingzhe.lib.devices.manager.RemoteDeviceService;
import im.xingzhe.model.WorkoutDatabaseHelper;
import im.xingzhe.model.database.Workout;
import im.xingzhe.mvp.view.activity.MainTabActivity;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.settings.PreferenceListener;
import im.xingzhe.settings.RemoteSharedPrefs;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WorkoutRemoteService extends Service {

    private static final String logTag = "WorkoutRemoteService";

    public static final float zeroValue = 0;
    /**
     * Broadcast by onStartCommand after a daemon-triggered start has picked up a workout and
     * started the session.
     */
    public static final String autoStartAction = "im.xingzhe.WorkoutService_AutoStart";
    /**
     * The same id is used by startForeground, notify and cancel, so all three act on one
     * notification.
     */
    public static final int notificationId = R.id.notification_remote_workout;

    /**
     * Period of the track timer. It also sets how precise the 60-second foreground check is, since
     * that check fires on the first tick after 60000 ms have passed.
     */
    private static final int timerPeriodMs = 1000;

    /**
     * True from onCreate until cleanup and reported by isRecording, so it reflects that the
     * service is alive, independent of isSporting.
     */
    private boolean serviceActive = false;

    //轨迹记录引擎
    private CalcEngine sportEngine;
    /**
     * Created lazily by getLastPoint for use outside a session, and rebuilt when the sport data
     * types setting changes.
     */
    private CalcEngine displayEngine;
    /**
     * Created lazily by getCurrentPoint. Once created it stays until releaseEngines, including
     * during sessions.
     */
    private CalcEngine idleEngine;
    /**
     * Non-null only while a session's timer runs. startTrackTimer checks it so that a second start
     * does not create a second timer.
     */
    private Timer trackTimer;

    // 防止系统休眠
    private PowerManager.WakeLock wakeLock;
    /**
     * Data types passed to the engines. They are loaded from RemoteSharedPrefs in init, replaced
     * by the start intent's extra on non-daemon starts, and reloaded by the settings listener.
     * When the intent has no such extra, getIntArrayExtra yields null.
     */
    private int[] sportDataTypes;

    /**
     * Remote calls into these methods run on binder threads, while the timer task runs on the
     * Timer's own thread, and both assign lastDisplayPoint.
     */
    private WorkoutRemoteService2.Stub binder = new WorkoutRemoteService2.Stub() {

        @Override
        public boolean isRecording() throws RemoteException {
            return serviceActive;
        }

        @Override
        public DisplayPoint getLastPoint() throws RemoteException {
            BikeLogger.logVerbose(logTag, "IWorkoutRemoteService.Stub, getDisplayPoint, isSporting = " + isSporting);
            // While a session runs, this returns the point the timer produced last. Otherwise it
            // computes a fresh point from the source point with the display engine, creating and
            // starting that engine with sportDataTypes on first use.
            if (!isSporting) {
                if (displayEngine == null) {
                    displayEngine = RecorderFactory.create(1);
                    displayEngine.start(sportDataTypes);
                }
                WorkoutSample workoutSample = SourcePointManager.getInstance().getSourcePoint();
                lastDisplayPoint = displayEngine.getDisplayPoint(workoutSample);
            }
            return lastDisplayPoint;
        }

        @Override
        public DisplayPoint getCurrentPoint() throws RemoteException {
            // Always computes from the latest point with the idle engine, whatever the session
            // state. It overwrites lastDisplayPoint, which getLastPoint then returns during a
            // session until the next timer tick replaces it.
            if (idleEngine == null) {
                idleEngine = RecorderFactory.create(11);
                idleEngine.startRecording();
            }
            WorkoutSample workoutSample = SourcePointManager.getInstance().getLatestPoint();
            lastDisplayPoint = idleEngine.getDisplayPoint(workoutSample);
            return lastDisplayPoint;
        }

        @Override
        public void setElapsedTime(long time) throws RemoteException {
        }

        @Override
        public void start() throws RemoteException {
            // Clears the pause flag of a running sport engine. Without a session nothing happens,
            // and no session is started.
            if (sportEngine != null) {
                sportEngine.onPauseChanged(false);
            }
        }

        @Override
        public void stop() throws RemoteException {
            // Ends the session through stopSport; the service itself keeps running.
            WorkoutRemoteService.this.stopSport();
        }

        @Override
        public boolean isPaused() throws RemoteException {
            return isSporting;
        }

        @Override
        public void pause() throws RemoteException {
            openBle();
        }

        @Override
        public void resume() throws RemoteException {
            closeBle();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        BikeLogger.logDebug(logTag, "onCreate ======= ");
        // init runs once per service instance, before any bind or start command is handled.
        init();
    }

    @Override
    public IBinder onBind(Intent intent) {
        BikeLogger.logDebug(logTag, "onBind ======= ");

        return binder;
    }

    private int jobId = -1;
    private long lastCheckTime = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BikeLogger.logDebug(logTag, "onStartCommand ======= " + intent + ", flags = " + flags + ", startId = " + startId);

        // While a session runs, further start commands are ignored, so the extras of a repeated
        // intent never replace the current workout or data types.
        if (isSporting) {
            return START_STICKY;
        }

        // The system delivers a null intent when it recreates a sticky service; with no extras to
        // read, nothing is started.
        if (intent == null) {
            return START_STICKY;
        }

        boolean isDaemonStarted = intent.getBooleanExtra("daemon", false);
        boolean isRecord = intent.getBooleanExtra("record_open", false);
        // Global switch set from each handled start intent; an intent without the extra turns it
        // off.
        LocationSimulator.enabled = intent.getBooleanExtra("simulate_location", false);

        // Both branches amount to calling start with isRecord and isDaemonStarted.
        if (isRecord) {
            GpsPointWriter.getInstance().start(true, isDaemonStarted);
        } else {
            GpsPointWriter.getInstance().start(false, isDaemonStarted);
        }
        if (!isDaemonStarted) {
            // A missing or non-positive workout_id leaves lastWorkout null, so startSport receives
            // null.
            long workoutId = intent.getLongExtra("workout_id", 0);
            Workout lastWorkout = null;
            if (workoutId > 0) {
                lastWorkout = WorkoutDatabaseHelper.queryWorkoutById(workoutId);
            }

            // Replaces the types loaded in init, with null if the extra is absent.
            sportDataTypes = intent.getIntArrayExtra("sport_data_types");
            startSport(sportDataTypes, lastWorkout);
        } else {
            BikeLogger.logError(logTag, "onStartCommand, daemon!!!");

            try {
                // A daemon start continues only the workout returned for the current user. If none
                // is found, or any exception is thrown, the service stops itself.
                Workout lastWorkout = WorkoutDatabaseHelper.queryLastExceptionWorkout(AppSettings.getInstance().getUserId());
                if (lastWorkout != null) {
                    // Bluetooth is asked to open only when bound devices exist; startSport runs
                    // either way.
                    if (DeviceConfig.hasBoundDevices()) {
                        // 打开蓝牙
                        openBle();
                    }
                    // This branch reads no data types from the intent, so it uses the ones from
                    // init or from an earlier start.
                    startSport(sportDataTypes, lastWorkout);
                    sendBroadcast(new Intent(autoStartAction));
                } else {
                    stopSelf();
                }
            } catch (Exception e) {
                stopSelf();
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, and the
        // recreated service then reaches the null-intent branch above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        BikeLogger.logDebug(logTag, "onDestroy ======= ");
        super.onDestroy();
        cleanup();
    }

    private void init() {
        serviceActive = true;

        registerSettings();

        sportDataTypes = RemoteSharedPrefs.getInstance().getSportDataTypes();
        // Non-null from creation, so getLastPoint has a value to return before any engine has
        // produced one.
        lastDisplayPoint = new DisplayPoint();

    }

    private void cleanup() {
        stopSport();
        // releaseEngines also stops displayEngine and idleEngine, which stopSport leaves alone.
        releaseEngines();

        unregisterSettings();
        // Runs after unregisterSettings because that call still uses
        // RemoteSharedPrefs.getInstance, and releaseManagers destroys it.
        releaseManagers();
        serviceActive = false;
    }

    private void releaseEngines() {
        if (sportEngine != null) {
            sportEngine.stop();
            sportEngine = null;
        }
        if (displayEngine != null) {
            displayEngine.stop();
            displayEngine = null;
        }
        if (idleEngine != null) {
            idleEngine.stop();
            idleEngine = null;
        }
    }

    private void openBle() {
        Intent intent = new Intent("im.xingzhe.action_open_ble");
        // setPackage limits delivery to this app's own components.
        intent.setPackage(getPackageName());
        startService(intent);
    }

    private void closeBle() {
        Intent intent = new Intent("im.xingzhe.action_close_ble");
        intent.setPackage(getPackageName());
        startService(intent);
    }

    private boolean openGps() {
        // GPS定位
        boolean isGpsOpen = SourcePointManager.getInstance().startLocation();
        BikeLogger.logVerbose(logTag, "[WorkoutRemoteService] openGps: " + isGpsOpen);
        return isGpsOpen;
    }

    private void closeGps() {
        SourcePointManager.getInstance().stopLocation();
    }

    private void setEngineStep(Workout workout) {
        // A continued workout resumes from its stored step count; a new one starts at 0.
        int step = workout == null ? 0 : workout.getStep();
        SourcePointManager.getInstance().startCounting(step);
    }

    private void stopStepCounting() {
        SourcePointManager.getInstance().stopCounting();
    }

    private boolean isSportWorkout(Workout workout) {
        // True only for a non-null workout whose sport code is 8.
        return workout != null && workout.getSport() == 8;
    }

    // 当前运动状态
    private DisplayPoint lastDisplayPoint;
    private boolean isSporting = false;

    private void startSport(int[] sportDataTypes, Workout lastWorkout) {
        BikeLogger.logVerbose(logTag, "[WorkoutRemoteService] startSport, lastWorkout = " + lastWorkout);
        // 运动类型不是 8 时需要打开 GPS，打开失败则停止运动
        boolean isSportWorkout = lastWorkout != null
                ? isSportWorkout(lastWorkout)
                : ((BaseSharedPreference) RemoteSharedPrefs.getInstance()).getInt("key_sport_type", 3) == 8;
        // The || short-circuits: openGps runs only when the sport is not 8. For example, with no
        // workout and key_sport_type unset, the default 3 is not 8, so GPS must open. If it fails,
        // stopSport returns at once because isSporting is still false.
        if ((isSportWorkout || openGps()) == false) {
            stopSport();
        } else {
            // isSporting is set before the engine and timer start, so start commands that arrive
            // meanwhile are ignored and a later stopSport will undo these steps.
            setEngineStep(lastWorkout);
            isSporting = true;
            acquireWakeLock();    // 防止休眠
            showNotification();    // 后台常驻
            listenPhoneState();    // 监听来电
            startSportEngine(sportDataTypes, lastWorkout);

            handleWorkout(lastWorkout);
            startTrackTimer();    // 开启计时器
            startDaemon();    // 启动守护任务
        }
    }

    private void onSportStopped() {}

    private void stopSport() {
        BikeLogger.logVerbose(logTag, "[WorkoutRemoteService] stopSport <<<< isSporting = " + isSporting);
        // Makes repeated calls harmless: calls from stop(), cleanup and the failure path in
        // startSport do nothing once the session has ended.
        if (!isSporting) {
            return;
        }
        // The optional log dump runs first, before any resource is released.
        dumpLog();
        closeGps();
        stopStepCounting();
        stopTrackTimer();
        onSportStopped();
        stopSportEngine();
        cancelNotification();
        stopListenPhoneState();
        releaseWakeLock();
        SourcePointManager.getInstance().reset();
        GpsPointWriter.getInstance().stop();
        stopDaemon();
        isSporting = false;
        BikeLogger.logVerbose(logTag, "[WorkoutRemoteService] stopSport >>>>");
    }

    private void dumpLog() {
        BaseSharedPreference preferences = (BaseSharedPreference) AppSettings.getInstance();
        // Runs only when key_dump_log_after_stop_sport is set in AppSettings; it is off by
        // default.
        boolean debug = preferences.getBoolean("key_dump_log_after_stop_sport", false);
        if (!debug) {
            return;
        }
        try {
            // The file name has minute precision, following the yyyy-MM-dd-HH-mm pattern plus
            // .txt, so two stops in the same minute target the same file.
            SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
            String filePath = FileUtils.buildExternalDirectoryPath(new String[]{"log"});
            String fileName = formater.format(System.currentTimeMillis()) + ".txt";
            File logFile = new File(filePath, fileName);
            // Starts a separate logcat process that writes to that file. The process is neither
            // waited for nor kept, and only an IOException from starting it is caught.
            Runtime.getRuntime().exec("logcat -f " + logFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void startSportEngine(int[] sportDataTypes, Workout lastWorkout) {
        // A new engine is created at every session start, since stopSportEngine nulled the
        // previous one.
        sportEngine = RecorderFactory.create(2);
        sportEngine.startWithWorkout(sportDataTypes, lastWorkout);
    }

    private void stopSportEngine() {
        if (sportEngine != null) {
            sportEngine.stop();
            sportEngine = null;
        }
    }

    private void handleDisplayPoint(DisplayPoint displayPoint) {}

    private void handleWorkout(Workout workout) {}

    private DisplayPoint fetchDisplayPoint(WorkoutSample source) {
        DisplayPoint displayPoint = null;
        // The field is read once into a local, so if stopSportEngine nulls it between the check
        // and the call, no NullPointerException follows.
        CalcEngine engine = sportEngine;
        if (engine != null) {
            displayPoint = engine.getDisplayPoint(source);
        }
        // Null when no session engine exists.
        return displayPoint;
    }

    private void startTrackTimer() {
        // One timer per session; a repeated call only resets lastCheckTime.
        if (trackTimer == null) {
            lastCheckTime = System.currentTimeMillis();
            trackTimer = new Timer();
            // Runs at once and then every timerPeriodMs on the Timer's own thread.
            trackTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    updateDisplayPoint();
                    // About once a minute, on the first tick after 60 s have passed, this checks
                    // three things: the screen is off, no call is active, and key_app_auto_front
                    // is on, which it is by default. If all three hold, the launcher activity is
                    // brought up.
                    if (System.currentTimeMillis() - lastCheckTime > 60000) {
                        lastCheckTime = System.currentTimeMillis();
                        if (!isScreenOn() && !inCall
                                && ((BaseSharedPreference) RemoteSharedPrefs.getInstance()).getBoolean("key_app_auto_front", true)) {
                            launchMainActivity();
                        }
                    }
                }
            }, 0, timerPeriodMs);
        }
        BikeLogger.logInfo(logTag, "startTrackEngine");

        // Reset again so the first foreground check comes a full 60 s after this call.
        lastCheckTime = System.currentTimeMillis();
    }

    private void stopTrackTimer() {
        if (trackTimer != null) {
            // cancel stops future runs and purge drops the cancelled task. Nulling the field lets
            // a later startTrackTimer create a new timer.
            trackTimer.cancel();
            trackTimer.purge();
            trackTimer = null;
        }
    }

    /**
     * Written by phoneStateListener and read by the timer task.
     */
    private boolean inCall = false;

    private void listenPhoneState() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    private void stopListenPhoneState() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // LISTEN_NONE unregisters the same listener instance that listenPhoneState registered.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    private boolean isScreenOn() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) {
            // Without a PowerManager the screen counts as on, which suppresses the auto-launch.
            return true;
        }

        // isInteractive takes the place of isScreenOn from API 20.
        if (Build.VERSION.SDK_INT < 20) {
            return powerManager.isScreenOn();
        } else {
            return powerManager.isInteractive();
        }
    }

    public void launchMainActivity() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setClass(getApplicationContext(), LaunchActivity.class);
        // NEW_TASK is required because a service has no activity task to start into.
        i.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    private void updateDisplayPoint() {
        WorkoutSample sourcePoint = SourcePointManager.getInstance().getSourcePoint();
        // Sets lastDisplayPoint to null if the sport engine is gone.
        lastDisplayPoint = fetchDisplayPoint(sourcePoint);
        handleDisplayPoint(lastDisplayPoint);
    }

    private void showNotification() {
        NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.notification_48)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setOngoing(true).setWhen(System.currentTimeMillis())
                .setContentTitle("示例骑行")
                .setContentText("虽千万里 吾往矣");
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), MainTabActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes it on
        // each call.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        // startForeground keeps the service in the foreground for the session; notify then posts
        // the same id again.
        startForeground(notificationId, notification);
        notifyManager.notify(notificationId, notification);
    }

    private void cancelNotification() {
        try {
            NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // stopForeground(true) also removes the notification. Errors are caught so stopSport
            // carries on with its remaining steps.
            stopForeground(true);
            notifyManager.cancel(notificationId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 防止用户锁屏导致App休眠。使用该 WakeLock的前提条件： <uses-permission
     * android:name="android.permission.WAKE_LOCK" />
     */
    @SuppressLint("InvalidWakeLockTag")
    private void acquireWakeLock() {
        BikeLogger.logDebug("bici_bike", "acquireWakeLock ============== ");
        try {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (powerManager == null) {
                return;
            }
            // Created once and reused; releaseWakeLock nulls it, so the next session makes a new
            // one.
            if (wakeLock == null) {
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "tag");
                if (wakeLock == null) {
                    return;
                }
            }

            // Wake locks are reference-counted by default, so the isHeld check keeps the count at
            // one and a single release is enough.
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
                wakeLock.isHeld();
            }
        } catch (Exception e) {
        }

    }

    private void releaseWakeLock() {
        BikeLogger.logDebug("bici_bike", "releaseWakeLock ============== ");
        // Only a held lock is released and cleared; an unheld one stays for reuse.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    private void releaseManagers() {
        SourcePointManager.releaseInstance();
        RemoteSharedPrefs.destroy();
        DeviceManager2.destroy();
    }

    private void startDaemon() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            // Job id 1 names the daemon job, and scheduling again with the same id replaces the
            // pending one.
            JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(getApplicationContext(), DaemonService.class));
            // The period is 30000 ms, though the platform may enforce a larger minimum interval.
            builder.setPeriodic(30000);
            try {
                jobId = scheduler.schedule(builder.build());
                // schedule returns a positive value on success and 0 on failure. A non-positive
                // jobId makes stopDaemon scan the pending jobs instead.
                if (jobId <= 0) {
                    BikeLogger.logWarn("daemon", "start job service failed.");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Before Lollipop, an alarm is scheduled for this service with the value 60 and this
            // process's id.
            DaemonAlarm.schedule(getApplicationContext(), WorkoutRemoteService.class, 60, Process.myPid());
        }
    }

    private void stopDaemon() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                if (jobId > 0) {
                    jobScheduler.cancel(jobId);
                } else {
                    // This fallback cancels every pending job that targets DaemonService.
                    List<JobInfo> jobs = jobScheduler.getAllPendingJobs();
                    for (JobInfo job : jobs) {
                        if (job.getService().getClassName().equals(DaemonService.class.getName())) {
                            jobScheduler.cancel(job.getId());
                        }
                    }
                }
            }
        } else {
            DaemonAlarm.schedule(getApplicationContext(), WorkoutRemoteService.class, -1, Process.myPid());
        }
    }

    @SuppressWarnings("deprecation")
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Ringing and off-hook both count as being in a call; idle or any other state clears
            // the flag.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    inCall = true;
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                default:
                    inCall = false;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    private PreferenceListener settingsListener = new PreferenceListener() {
        @Override
        public void onValueChanged(String key, Object value) {
            // Watch keys are ignored here.
            if ("key_pebble_watch".equals(key)
                    || "key_android_wear".equals(key)
                    || "key_tencent_watch".equals(key)
                    || "key_maibu_watch".equals(key)) {
                // 手表相关设置在此不做处理
            } else if ("key_tts_sound_enabled_v2".equals(key)
                    || "key_gps_sound_enabled_v2".equals(key)
                    || "key_tts_distance".equals(key)
                    || "key_tts_duration".equals(key)
                    || "key_speed_warning_enable_v2".equals(key)
                    || "key_speed_warning_value".equals(key)
                    || "key_altitude_source_v2".equals(key)
                    || "key_manual_altitude_adjust_value_v2".equals(key)) {
                // Voice, warning and altitude settings reach only a running sport engine; with no
                // session they are dropped.
                if (sportEngine != null) {
                    sportEngine.onEvent(key, value);
                }
            } else if ("key_sport_data_types".equals(key)) {
                // The display engine is rebuilt with the new types, while the sport engine keeps
                // the types it started with.
                sportDataTypes = RemoteSharedPrefs.getInstance().getSportDataTypes();
                if (displayEngine != null) {
                    displayEngine.stop();
                    displayEngine = RecorderFactory.create(1);
                    displayEngine.start(sportDataTypes);
                }
            } else if ("key_heart_rate_warning_enable_v2".equals(key)) {
                DeviceHub deviceHub = DeviceManager2.getDeviceManager();
                // Acts only when the device hub is a RemoteDeviceService. The enabled flag comes
                // from value and the threshold from prefs.
                if (deviceHub instanceof RemoteDeviceService) {
                    int threshold = RemoteSharedPrefs.getInstance().getHeartRateWarningValue();
                    ((RemoteDeviceService) deviceHub).notifyConnectionChanged(
                            (Boolean)value, threshold);
                }
            } else if ("key_heart_rate_warning_value".equals(key)) {
                DeviceHub deviceHub = DeviceManager2.getDeviceManager();
                // value is parsed through toString, so it may be a number or a numeric string; a
                // non-numeric one makes Integer.valueOf throw NumberFormatException.
                if (deviceHub instanceof RemoteDeviceService) {
                    BaseSharedPreference sharedPreferences = (BaseSharedPreference) RemoteSharedPrefs.getInstance();
                    boolean enabled = sharedPreferences.getBoolean("key_heart_rate_warning_enable_v2", false);
                    ((RemoteDeviceService) deviceHub).notifyConnectionChanged(
                            enabled, Integer.valueOf(value.toString()));
                }
            }
        }
    };


    private void registerSettings() {
        RemoteSharedPrefs.getInstance().addListener(settingsListener);
    }

    private void unregisterSettings() {
        RemoteSharedPrefs.getInstance().removeListener(settingsListener);
    }
}
