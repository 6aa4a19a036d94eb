/*
 * Keeps one shared connection to the bound workout service and polls it for display points. A 1 s
 * Timer reads a point from the service, passes it to every registered DisplayListener and checks
 * whether locating has timed out. The timer is started and stopped by workout calls, by device
 * connection changes, and by the resume/pause pair that wraps device listening. Tasks queued
 * before the binder arrives are run once the service connects.
 */
package im.xingzhe.calc.display;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.common.dialog.EventDispatcher;
import im.xingzhe.common.engin.resave.EnginUtil;
import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.lib.devices.api.DeviceHub;
import im.xingzhe.lib.devices.api.DeviceStateListener;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.service.WorkoutRemoteService;
import im.xingzhe.service.WorkoutRemoteService2;
import im.xingzhe.util.BikeLogger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Description: 管理运动远程服务的绑定与数据刷新.
 */
public class RemoteServiceManager implements DeviceStateListener {

    private static final String TAG = "RemoteServiceManager";

    /**
     * 数据刷新频率.
     */
    private static final int POLL_INTERVAL_MS = 1000;

    // 定位计时的标识
    private static final long NO_TIME = -1;
    /**
     * Sentinels for locateStartTime: NO_TIME means no wait is being timed, and FAILED_TIME means
     * the timeout was already reported, so failure is posted only once per wait.
     */
    private static final long FAILED_TIME = -2;

    // 设置一个定位超时时间，防止获取定位结果花费太长时间
    private static final long LOCATE_TIMEOUT_MS = 30 * 1000;

    /**
     * 服务连接状态.
     */
    private static final int STATE_DISCONNECTED = 0;
    /**
     * The binding moves from STATE_DISCONNECTED to CONNECTING in bindWorkoutService and to
     * CONNECTED in onServiceConnected; it returns to DISCONNECTED on disconnect or unbind.
     */
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
    /**
     * 是否使用当前帧记录.
     */
    private boolean useAltSource = false;
    /**
     * Set only by onServiceConnected and cleared on disconnect or unbind; every remote call first
     * checks it for null.
     */
    private WorkoutRemoteService2 workoutService;
    private ServiceConnection serviceConnection;
    /**
     * Created lazily on the first addListener; iteration and changes happen under lock.
     */
    private Set<DisplayListener> listeners;
    private Timer displayTimer;
    /**
     * Queue drained by runPendingTasks; guarded by lock.
     */
    private LinkedList<Runnable> pendingTasks;
    /**
     * Battery level taken at startWorkout, compared with the level at stopWorkout to get the
     * drain.
     */
    private int savedCount = 0;
    private long startTime = 0;

    /**
     * Wall-clock millis at which the wait for a location began, or one of the two sentinels.
     */
    private long locateStartTime = NO_TIME;

    /**
     * 服务连接状态.
     */
    private int bindState = STATE_DISCONNECTED;

    /**
     * volatile so the double-checked lazy init in getInstance publishes a fully built object.
     */
    private static volatile RemoteServiceManager instance = null;

    /**
     * Guards listeners and pendingTasks; the timer methods lock on this instance instead.
     */
    private final Object lock = new Object();

    private RemoteServiceManager() {
    }

    public static RemoteServiceManager getInstance() {
        if (instance == null) {
            synchronized (RemoteServiceManager.class) {
                if (instance == null) {
                    instance = new RemoteServiceManager();
                }
            }
        }
        return instance;
    }

    private void registerDeviceListener() {
        DeviceConfig.addListener(this);
    }

    private void unregisterDeviceListener() {
        DeviceConfig.removeListener(this);
    }

    /**
     * 监听设备状态来判断是否启动/停止数据刷新Timer.
     * @param device 指定的设备
     * @param currentState 当前连接状态
     * @param previousState 未改变之前的状态
     */
    @Override
    public void onConnectionStateChanged(SmartDevice device, int currentState, int previousState) {
        // Device state 2 always starts polling; state 4 stops it only when no listed device type
        // is still connected and isSporting is false.
        if (currentState == 2) {
            startDisplayTimer();
        } else if (currentState == 4) {
            if (!hasRequiredDevice() && !isSporting()) {
                stopDisplayTimer();
            }
        }
    }

    /**
     * True when the device hub has a connected device of type 1, 2, 3, 16 or 6.
     */
    private boolean hasRequiredDevice() {
        DeviceHub deviceHub = DeviceConfig.getDeviceManager();
        return deviceHub != null // check null to avoid NPE
                && (deviceHub.hasConnectedDevice(1)
                || deviceHub.hasConnectedDevice(2)
                || deviceHub.hasConnectedDevice(3)
                || deviceHub.hasConnectedDevice(16)
                || deviceHub.hasConnectedDevice(6));
    }

    public void resume() {
        registerDeviceListener();
        // Polling restarts on resume only when there is something to show.
        if (isSporting() || hasRequiredDevice()) {
            startDisplayTimer();
        }
    }

    public void pause() {
        stopDisplayTimer();
        unregisterDeviceListener();
    }

    /**
     * Enable using altSource.
     */
    public void enableAltSource() {
        useAltSource = true;
    }

    /**
     * Disable or stop using altSource.
     */
    public void disableAltSource() {
        useAltSource = false;
    }

    /**
     * Add listener.
     *
     * @param listener Display listener.
     */
    public void addListener(DisplayListener listener) {
        if (listeners == null) {
            listeners = new HashSet<>();
        }
        // Tasks and listeners are guarded by one shared monitor.
        synchronized (lock) {
            listeners.add(listener);
        }
    }

    /**
     * Remove listener.
     *
     * @param listener Display listener.
     */
    public void removeListener(DisplayListener listener) {
        if (listeners != null) {
            synchronized (lock) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * 当确保服务连接上之后执行任务.
     *
     * @param runnable runnable.
     */
    public void runWhenConnected(Runnable runnable) {
        // The task is always queued first, so one added before connection waits for
        // onServiceConnected.
        synchronized (lock) {
            if (pendingTasks == null) {
                pendingTasks = new LinkedList<>();
            }
            pendingTasks.add(runnable);
        }
        if (isConnected()) {
            runPendingTasks();
        }
    }

    /**
     * Run pending tasks.
     */
    private void runPendingTasks() {
        // Tasks run on the calling thread while lock is held, and the list is cleared only after
        // all have run.
        synchronized (lock) {
            if (pendingTasks != null && !pendingTasks.isEmpty()) {
                for (Runnable task : pendingTasks) {
                    if (task != null) {
                        task.run();
                    }
                }
                pendingTasks.clear();
            }
        }
    }

    /**
     * 调用显示接口方法.
     *
     * @param displayPoint 显示数据.
     */
    private void dispatchPoint(DisplayPoint displayPoint) {
        if (listeners != null) {
            // Listeners are called on the Timer thread while lock is held.
            synchronized (lock) {
                Iterator<DisplayListener> iterator = listeners.iterator();

                while (iterator.hasNext()) {
                    iterator.next().onDisplayPoint(displayPoint);
                }
            }
        }
    }

    private void startWorkoutService(long recordId, int[] typeArray) {
        // The bind is requested before the start, so the service is bound once it is created.
        bindWorkoutService();

        Intent service = new Intent(App.getInstance(), WorkoutRemoteService.class);
        service.putExtra("workout_id", recordId);
        service.putExtra("record_open", EnginUtil.getSimulating());
        service.putExtra("simulate_location", EnginUtil.getReplaying());
        service.putExtra("sport_data_types", typeArray);
        App.getInstance().startService(service);

        /*
         * Waiting for location when service start.
        */
        locateStartTime = System.currentTimeMillis();
    }

    private void stopWorkoutService() {
        Intent serviceIntent = new Intent(App.getInstance(), WorkoutRemoteService.class);
        App.getInstance().stopService(serviceIntent);
        // Clearing the start time stops any later timeout report for this run.
        locateStartTime = NO_TIME;
    }

    public void bindWorkoutService() {
        BikeLogger.logDebug(TAG, "bindWorkoutService, bindState = " + bindState);

        // Guards against binding twice while a bind is pending or live.
        if (bindState == STATE_CONNECTING || bindState == STATE_CONNECTED) {
            // do nothing
            return;
        }
        bindState = STATE_CONNECTING;

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                BikeLogger.logDebug(TAG, "WorkoutRemoteService is connected.");
                bindState = STATE_CONNECTED;
                workoutService = WorkoutRemoteService2.Stub.asInterface(iBinder);
                // Polling starts here only when a device is present; startWorkout starts it for a
                // workout.
                if (RemoteServiceManager.this.hasRequiredDevice()) {
                    RemoteServiceManager.this.startDisplayTimer();
                }

                // Any work queued by runWhenConnected runs as soon as the binder is usable.
                runPendingTasks();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                BikeLogger.logDebug(TAG, "WorkoutRemoteService is disconnected.");
                // serviceConnection is kept, so the registration itself is not dropped here.
                bindState = STATE_DISCONNECTED;
                workoutService = null;
            }
        };
        App.getInstance().bindService(new Intent(App.getInstance(), WorkoutRemoteService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public DisplayPoint getDisplayPoint() {
        DisplayPoint displayPoint = null;
        try {
            // Returns null while unbound or when the remote call throws.
            if (bindState != STATE_CONNECTED) {
                return null;
            }
            if (useAltSource) {
                displayPoint = workoutService.getCurrentPoint();
            } else {
                displayPoint = workoutService.getLastPoint();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return displayPoint;
    }

    public void unbindWorkoutService() {
        BikeLogger.logDebug(TAG, "unbindWorkoutService, bindState = " + bindState);
        if (bindState == STATE_DISCONNECTED) {
            return;
        }

        // Clears the binder and connection together so a later bind builds a fresh connection.
        if (serviceConnection != null) {
            App.getInstance().unbindService(serviceConnection);
            workoutService = null;
            serviceConnection = null;
        }

        bindState = STATE_DISCONNECTED;
    }

    private synchronized void startDisplayTimer() {
        BikeLogger.logDebug(TAG, "startDisplayTimer");
        // Repeated calls do nothing while a timer exists.
        if (displayTimer == null) {
            displayTimer = new Timer();

            // First run happens at once (delay 0), then every POLL_INTERVAL_MS.
            displayTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Ticks before the binder arrives are skipped, not queued.
                    if (workoutService != null) {
                        try {
                            DisplayPoint point;
                            if (useAltSource) {
                                point = workoutService.getCurrentPoint();
                            } else {
                                point = workoutService.getLastPoint();
                            }

                            if (point != null) {
                                dispatchPoint(point);

                                /*
                                 * Check location failed
                                 */
                                checkLocateStatus(point);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 0, POLL_INTERVAL_MS);
        }
    }

    /**
     * 检测定位是否失败(超时).
     * @param point 点.
     */
    private void checkLocateStatus(DisplayPoint point) {
        // Status 16 counts as still waiting. Example: wait began at t=0 and a status-16 point
        // comes at t=31 s; 31000 > 30000, so failure is posted and the time becomes FAILED_TIME.
        int workStatus = point.getWorkStatus();

        if (workStatus == 16) {
            if (locateStartTime != NO_TIME && locateStartTime != FAILED_TIME &&
                    System.currentTimeMillis() - locateStartTime > LOCATE_TIMEOUT_MS) {

                // 定位失败
                EventDispatcher manager = App.getInstance().getCommonManager();
                if (manager != null) {
                    manager.post(R.id.msg_located_failed);
                }

                locateStartTime = FAILED_TIME;
            }
        } else if (workStatus == 18 || workStatus == 17) {
            // Status 17 or 18 ends the wait; success is posted only if failure was reported
            // before.
            if (locateStartTime == FAILED_TIME) {
                // 定位失败之后收到了定位点
                EventDispatcher manager = App.getInstance().getCommonManager();
                if (manager != null) {
                    manager.post(R.id.msg_located_succeed);
                }

            }

            if (locateStartTime != NO_TIME) {
                locateStartTime = NO_TIME;
            }
        }
    }

    private synchronized void stopDisplayTimer() {
        BikeLogger.logDebug(TAG, "stopDisplayTimer");
        if (displayTimer != null) {
            // cancel stops future runs, and purge drops the cancelled task from the queue before
            // the timer is dropped.
            displayTimer.cancel();
            displayTimer.purge();
            displayTimer = null;
        }
    }

    public boolean isConnected() {
        // Requires both the state flag and a live binder.
        return bindState == STATE_CONNECTED && workoutService != null;
    }

    /**
     * 当前运动是否正在记录.
     * @return true if 当前运动正在记录
     */
    public boolean isServicePaused() {
        if (workoutService != null) {
            try {
                // The result is the service's isRecording value.
                return workoutService.isRecording();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;

    }

    /**
     * Is sporting.
     *
     * @return True if sporting.
     */
    public boolean isSporting() {
        BikeLogger.logVerbose(TAG, "isSporting, workoutRemoteService = " + workoutService);
        if (workoutService != null) {
            try {
                // The result is the service's isPaused value; false when unbound or the call
                // fails.
                return workoutService.isPaused();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Start service and timer, and on bind service callback to start.
     */
    public void startWorkout(long recordId, int[] typeArray) {
        // The service starts and the locate timer begins before polling starts.
        startWorkoutService(recordId, typeArray);
        startDisplayTimer();
        // These two values give the battery drain and duration reported by stopWorkout.
        savedCount = App.getInstance().getBatteryLevel();
        this.startTime = System.currentTimeMillis();
    }

    public void stopWorkout() {
        if (workoutService != null) {
            try {
                workoutService.stop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        stopWorkoutService();
        // Polling keeps running while a listed device stays connected.
        if (!hasRequiredDevice()) {
            stopDisplayTimer();
        }
        int batteryLevel = App.getInstance().getBatteryLevel();
        long elapsed = System.currentTimeMillis() - startTime;
        // Elapsed millis become whole seconds before reporting.
        reportBatteryStatistics(savedCount - batteryLevel, elapsed / 1000);
    }

    public void resumeDisplayTimer() {
        startDisplayTimer();
    }

    public void finishWorkout() {
        // Queued, so the remote call happens even if the service is not yet bound.
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                if (workoutService != null) {
                    try {
                        workoutService.pause();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        DeviceConfig.initDevices(App.getInstance());
    }

    public void resetWorkout() {
        // Device release comes before the remote resume call.
        DeviceConfig.releaseDevices();
        if (workoutService != null) {
            try {
                workoutService.resume();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 开始新一轮记录.
     */
    public void pauseWorkout() {
        if (workoutService != null) {
            try {
                // Calls the service's start method; nothing is queued if unbound.
                workoutService.start();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 上传保存手机耗电量和记录时间.
     * @param consumeCount 耗电量.
     * @param recordTime 记录的时间.
     */
    private void reportBatteryStatistics(int consumeCount, long recordTime) {
        // Reports only a positive drain over more than 10 whole minutes, so at least 660 s (659/60
        // = 10 fails).
        if (consumeCount > 0 && (recordTime / 60) > 10) {
            Map<String, String> map = new HashMap<>();
            map.put("device_model", Build.BRAND + " " + Build.MODEL);
            map.put("os_version", Build.VERSION.RELEASE);
            map.put("app_version", App.getInstance().getVersionName());
            // The value is drain per hour. Example: 12 points over 7200 s gives 7200/3600 = 2.0 h,
            // so 12/2.0 = 6.
            MobclickAgent.onEventValue(App.getInstance(),
                    "v20_battery_statistics",
                    map,
                    (int) (consumeCount / (recordTime / 3600f)));
        }
    }

    /**
     * Receives each polled point on the Timer thread.
     */
    public interface DisplayListener {
        void onDisplayPoint(DisplayPoint displayPoint);
    }
}
