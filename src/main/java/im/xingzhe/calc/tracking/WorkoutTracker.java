/*
 * Records a workout with live trackpoint saving, GPS state tracking, voice prompt settings and an
 * optional speed alert. startWithWorkout starts a HandlerThread whose PointHandler batches
 * trackpoints into database writes of 10. getDisplayPoint gates each sample with onPointClick,
 * stores it through onLocationUpdate, notifies the session, and for outdoor sports maps the
 * display status to GPS lost or fixed transitions. onPrepare must run before startWithWorkout and
 * onEvent, because both read the Settings2 snapshot it builds. stop releases sensors, flushes
 * pending points and quits the thread.
 */
package im.xingzhe.calc.tracking;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.calc.audio.SpeedAlert;
import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.calc.data.LocationPoint;
import im.xingzhe.calc.data.WorkoutSample;
import im.xingzhe.calc.gps.GpsHeartbeat;
import im.xingzhe.calc.gps.GpsSearchHeartbeat;
import im.xingzhe.model.WorkoutDatabaseHelper;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.model.database.Workout;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.settings.RemoteSharedPrefs;
import im.xingzhe.settings.SystemLocationManager;
import im.xingzhe.settings.SystemSensorManager;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.sound.TtsIntervalHelper;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

/**
 * 数据保存器.
 */
public class WorkoutTracker extends AbstractWorkoutRecorder {

    /**
     * GPS丢失后1分钟的超时消息
     */
    private static final int MSG_GPS_TIMEOUT        = 0x01;
    /**
     * Carries one Trackpoint in msg.obj to the worker thread, where it joins the pending batch.
     */
    private static final int MSG_STORE_POINT        = 0x02;         // 实时保存
    /**
     * Writes whatever is pending on the worker thread without waiting for a full batch.
     */
    private static final int MSG_FLUSH              = 0x03;         // 刷新数据库

    /**
     * Delay between a GPS loss and the timeout message; onGpsFixed removes the message if a fix
     * arrives sooner.
     */
    private static final int TIMEOUT_MS             = 60 * 1000;    // 60s超时
    /**
     * With smoothing on, the first three calls to onLocationUpdate after start return early; call
     * 4 is the first that can store a point.
     */
    private static final int MAX_SKIPPED_POINTS     = 3;            // 最多允许抛弃的点个数

    /**
     * The 10th queued point triggers one bulk insert plus a workout save in PointHandler.addPoint.
     */
    private static final int BATCH_SIZE             = 10;           // 保存位置点数据，批量插入数据库，buffer大小10个

    /**
     * reportPosition writes the current location only when strictly more than this has passed
     * since lastSaveTime.
     */
    private static final int SAVE_INTERVAL_MS       = 60 * 1000;    // 1分钟更新一次位置

    /* 保存点的handler (使用HandlerThread切换到保存位置点的子线程) */
    private WorkoutTracker.PointHandler handler;

    /* GPS 心跳 */
    private GpsHeartbeat sensorController;

    /* 最多允许抛弃的点个数，计数用 */
    private int skippedPoints = 0;
    /* 最后一次保存位置的时间 */
    private long lastSaveTime = 0L;

    /* 是否拥有GPS */
    private boolean gpsLocked = false;

    /**
     * Created in startWithWorkout and quit in stop; its looper runs PointHandler, so batch writes
     * happen off the caller's thread.
     */
    private HandlerThread locationThread;

    WorkoutTracker() {
    }

    @Override
    public void onReset() {
        super.onReset();

        // A speed alert is created only when the stored preference is on; otherwise none is made
        // here, and onEvent can create one later.
        if (((BaseSharedPreference)RemoteSharedPrefs.getInstance()).getBoolean("key_speed_warning_enable_v2", false)) {
            getUserFtp();
        }
    }

    /**
     * Builds a SpeedAlert with the beep sound, enables it and sets its target speed from the
     * stored warning value.
     */
    private void getUserFtp() {
        //更新速度预警数据
        speedTracker = new SpeedAlert(App.getInstance(), R.raw.beep);
        speedTracker.setEnabled(true);
        speedTracker.setTargetSpeedKmh(RemoteSharedPrefs.getInstance().getSpeedWarningValue());
    }

    private Settings2 settings;

    /**
     * Snapshot of preference values; onEvent changes one field and reapplies the whole set, so the
     * other values carry over.
     */
    private class Settings2 {
        boolean ttsEnabled;
        boolean gpsSoundEnabled;
        int ttsDistance;
        int ttsDuration;
        int altitudeSource;
        int manualAltitudeAdjust;
    }

    @Override
    public void onPrepare() {
        // Builds a fresh snapshot from stored preferences and pushes it to the movement tracker
        // and the location filter.
        settings = new Settings2();
        settings.ttsEnabled = RemoteSharedPrefs.getInstance().isTtsSoundEnabled();
        settings.gpsSoundEnabled = RemoteSharedPrefs.getInstance().isGpsSoundEnabled();
        settings.ttsDistance = RemoteSharedPrefs.getInstance().getTtsDistance();
        settings.ttsDuration = RemoteSharedPrefs.getInstance().getTtsDuration();
        movementTracker.configure(settings.ttsEnabled, settings.gpsSoundEnabled, settings.ttsDistance, settings.ttsDuration);

        settings.altitudeSource = RemoteSharedPrefs.getInstance().getAltitudeSource();
        settings.manualAltitudeAdjust = RemoteSharedPrefs.getInstance().getManualAltitudeAdjustValue();
        SystemLocationManager.getInstance().configureFilter(settings.altitudeSource, settings.manualAltitudeAdjust);
    }

    @Override
    public void onEvent(String key, Object value) {
        // Each branch updates one field and reconfigures its consumer with the full snapshot;
        // unknown keys are ignored. Boolean keys expect a Boolean, the TTS interval keys a String,
        // and the numeric keys a value whose toString parses as an integer.
        if ("key_tts_sound_enabled_v2".equals(key)) {
            settings.ttsEnabled = (boolean) value;
            movementTracker.configure(settings.ttsEnabled, settings.gpsSoundEnabled, settings.ttsDistance, settings.ttsDuration);
        }
        else if ("key_gps_sound_enabled_v2".equals(key)) {
            settings.gpsSoundEnabled = (boolean) value;
            movementTracker.configure(settings.ttsEnabled, settings.gpsSoundEnabled, settings.ttsDistance, settings.ttsDuration);
        }
        else if ("key_tts_distance".equals(key)) {
            settings.ttsDistance = TtsIntervalHelper.getDistanceMeters((String)value);
            movementTracker.configure(settings.ttsEnabled, settings.gpsSoundEnabled, settings.ttsDistance, settings.ttsDuration);
        }
        else if ("key_tts_duration".equals(key)) {
            settings.ttsDuration = TtsIntervalHelper.getDurationSeconds((String)value);
            movementTracker.configure(settings.ttsEnabled, settings.gpsSoundEnabled, settings.ttsDistance, settings.ttsDuration);
        }
        else if ("key_altitude_source_v2".equals(key)) {
            // Source 1 registers the barometer and any other value unregisters it; the filter then
            // gets the new source with the current manual adjustment.
            settings.altitudeSource = Integer.valueOf(value.toString());
            if(settings.altitudeSource == 1) {
                SystemSensorManager.getInstance().registerBarometer();
            }
            else {
                SystemSensorManager.getInstance().unregisterBarometer();
            }
            SystemLocationManager.getInstance().configureFilter(settings.altitudeSource, settings.manualAltitudeAdjust);
        }
        else if ("key_manual_altitude_adjust_value_v2".equals(key)) {
            settings.manualAltitudeAdjust = Integer.valueOf(value.toString());
            SystemLocationManager.getInstance().configureFilter(settings.altitudeSource, settings.manualAltitudeAdjust);
        }
        /* 处理速度预警 */
        else if ("key_speed_warning_enable_v2".equals(key)) {
            // Enabling creates an alert only if none exists, so repeated events don't stack
            // alerts; disabling releases it and clears the reference.
            if ((Boolean)value) {
                if (speedTracker == null) {
                    getUserFtp();
                }
            }
            else {
                if (speedTracker != null) {
                    speedTracker.release();
                    speedTracker = null;
                }
            }
        }
        else if ("key_speed_warning_value".equals(key)) {
            // Applied only to an existing alert; with warnings off the value is dropped here, and
            // getUserFtp reads the stored value when an alert is created later.
            if (speedTracker != null) {
                speedTracker.setTargetSpeedKmh(Integer.valueOf(value.toString()));
            }
        }
    }

    @Override
    public void startWithWorkout(@Nullable int[] types, Workout workout) {
        // The superclass runs first; the barometer check then reads settings, which onPrepare must
        // have filled.
        super.startWithWorkout(types, workout);

        SystemSensorManager.getInstance().init(App.getInstance());

        if(settings.altitudeSource == 1) {
            SystemSensorManager.getInstance().registerBarometer();
        }

        finishWorkout();

        // Each start creates a new thread and handler, replacing the references; only stop quits
        // them.
        locationThread = new HandlerThread("location-list-store");
        locationThread.start();
        handler = new PointHandler(locationThread.getLooper(), this);

        /**
         * 非室内运动, 激活GPS心跳
         */
        if (!isIndoorSport()) {
            // Outdoor only: the heartbeat is activated here, and getDisplayPoint then reports
            // located or not located to it on each sample.
            sensorController = new GpsSearchHeartbeat();
            sensorController.setActive(true);
        }
    }

    @Override
    public void stop() {
        // Teardown order: heartbeat off, speed alert released, barometer and sensor manager
        // dropped, GPS timeout cancelled, then a final flush is queued before the handler is
        // cleared.
        super.stop();

        if (!isIndoorSport() && sensorController != null) {
            sensorController.setActive(false);
        }

        if (speedTracker != null) {
            speedTracker.release();
            speedTracker = null;
        }

        SystemSensorManager.getInstance().unregisterBarometer();
        SystemSensorManager.destroy();

        resetTrackers();
        if (handler != null) {
            handler.sendEmptyMessage(MSG_FLUSH);
            handler = null;
        }

        if (locationThread != null) {
            // quitSafely still delivers messages already due, so the flush queued above reaches
            // the database before the thread ends.
            locationThread.quitSafely();
            locationThread = null;
        }
        // Resets the skip counter so the next start drops its first three points again.
        skippedPoints = 0;
    }

    /* ********************************************
     *             位置数据回调相关方法              *
     **********************************************/
    @Override
    public boolean onPointClick(WorkoutSample sample) {
        if (sample == null) {
            return false;
        }

        // With smoothing off, all gating below is bypassed, and every non-null sample goes
        // straight to the timer and the final stop check.
        if (smoothingEnabled) {

            /* 室内运动，只负责计时 */
            if (isIndoorSport()) {
                timer.update(sample);
                /* 判断室内运动是否结束 */
                if (isStopDetected(sample)) {
                    workout.setWorkStatus(18);
                    return false;
                }
                workout.setWorkStatus(17);
                return true;
            }

            /* 需要点抛弃 */
            if (shouldAutoPause(sample)) {
                workout.setWorkStatus(16);
                return false;
            }

            /* 暂停中 */
            if (isPaused(sample)) {
                return false;
            }

            /* 进入运动中状态，进入暂停中的时候不需要进入运动中 */
            workout.setWorkStatus(17);

            /* 非分圈 */
            if (!isLapBoundary(sample)) {
                return false;
            }
        }

        /* 此时为分圈状态 */
        timer.update(sample);

        /* 判断是否运动结束 */
        if (isStopDetected(sample)) {
            workout.setWorkStatus(18);
            return false;
        }
        return true;
    }

    @Override
    public DisplayPoint getDisplayPoint(WorkoutSample sample) {

        // Without a workout nothing is recorded or notified, and the current display point is
        // returned unchanged.
        if (workout == null) {
            return displayPoint;
        }

        if (onPointClick(sample)) {
            onPointSelected(sample);

            onPointRemoved(sample);

            onLocationUpdate(sample);
        }

        notifySession(sample);

        /* 运动过程中处理gps状态问题 */
        if (!isIndoorSport()) {
            // Status 16 is handled as GPS lost, and 17 or 18 as fixed. The heartbeat hears
            // onLocated on every such sample, while onGpsLost and onGpsFixed act only when
            // gpsLocked changes.
            if (displayPoint.getWorkStatus() == 16) {
                onGpsLost();
                if (sensorController != null) {
                    sensorController.onLocated(false);
                }
            } else if (displayPoint.getWorkStatus() == 17 ||
                    displayPoint.getWorkStatus() == 18) {
                onGpsFixed();
                if (sensorController != null) {
                    sensorController.onLocated(true);
                }
            }
        }

        return displayPoint;
    }

    @Override
    public void onPauseChanged(boolean paused) {
        if (handler != null) {
            // Pausing flushes at once on the caller's thread under the list lock; resuming queues
            // the flush on the worker thread.
            if (paused) {
                handler.flushPoints();
            }
            else {
                handler.sendEmptyMessage(MSG_FLUSH);
            }
        }
    }

    /* ********************************************
     *                  私有方法                    *
     **********************************************/
    /**
     * 清除相关的数据
     */
    private void resetTrackers() {
        if (handler != null) {
            handler.removeMessages(MSG_GPS_TIMEOUT);
        }
    }

    private void onGpsLost() {
        // Acts only on a change from locked to lost, so repeated lost samples neither restart the
        // timeout nor rebroadcast.
        if (!gpsLocked) {
            return;
        }
        gpsLocked = false;

        movementTracker.onGpsLost();
        if (handler != null) {
            // Any earlier timeout is removed first, so at most one is pending, firing 60 s after
            // the latest loss.
            handler.removeMessages(MSG_GPS_TIMEOUT);
            handler.sendEmptyMessageDelayed(MSG_GPS_TIMEOUT, TIMEOUT_MS);
        }

        Intent intent = new Intent("im.xingzhe.action.SPORT_STATUE")
                .putExtra("GPS_LOCATE_STATE", false);
        App.getInstance().sendBroadcast(intent, "im.xingzhe.sport.statues");
    }

    private void onGpsFixed() {
        // Mirrors onGpsLost: only a change from lost to locked notifies the movement tracker,
        // cancels the timeout and broadcasts true.
        if (gpsLocked) {
            return;
        }
        gpsLocked = true;

        movementTracker.onGpsFound();
        if (handler != null) {
            handler.removeMessages(MSG_GPS_TIMEOUT);
        }

        Intent intent = new Intent("im.xingzhe.action.SPORT_STATUE")
                .putExtra("GPS_LOCATE_STATE", true);
        App.getInstance().sendBroadcast(intent, "im.xingzhe.sport.statues");
    }

    /* ********************************************
     *                  存储Point                  *
     **********************************************/

    @Override
    public void onLocationUpdate(WorkoutSample sample) {
        BikeLogger.logDebug("zdf", "storePoint <<<<");

        /* 跳过开头的几个点 */
        if (shouldSkipPoint()) {
            return;
        }

        // A sample that powerCalculator rejects is not stored, but it is still reported and
        // uploaded below.
        if (powerCalculator.accept(sample)) {
            Trackpoint point = createTrackpoint(workout, sample);

            BikeLogger.logVerbose("zdf", "storePoint, workout.getDistance() = " + workout.getDistance());

            /* 距离不足1000米且运动类型不为8时直接保存 */
            if (workout.getDistance() < 1000 &&
                    workout.getSport() != 8) {

                WorkoutDatabaseHelper.save(point);
                WorkoutDatabaseHelper.save(workout);
            }
            /* 否则交给handler批量保存 */
            else {
                if (handler != null) {
                    // If there is no handler, before start or after stop, the point is not saved.
                    Message msg = handler.obtainMessage(MSG_STORE_POINT, point);
                    handler.sendMessage(msg);
                }
            }
        }

        reportPosition(sample);

        uploadPoint(sample);

        BikeLogger.logDebug("zdf", "storePoint >>>>");
    }

    private boolean shouldSkipPoint() {
        // Counting happens only with smoothing on; once the count reaches 3 this returns false
        // until stop resets it.
        if (smoothingEnabled &&
                skippedPoints < MAX_SKIPPED_POINTS) {
            skippedPoints += 1;
            return true;
        }
        return false;
    }

    private void uploadPoint(WorkoutSample sample) {
        /* 新的点，那么这个点上传到服务器上  */
        if (sample != null && sample.hasGps()) {
            App.getInstance().uploadLocation(sample.getLocation(),
                    displayPoint,
                    workout,
                    AppSettings.getInstance().getUserStatus(),
                    false,
                    null);
        }
    }

    private void reportPosition(WorkoutSample sample) {
        long currentTime = System.currentTimeMillis();
        /* 每分钟最多更新一次当前位置信息 */
        if (currentTime - lastSaveTime > SAVE_INTERVAL_MS) {
            lastSaveTime = currentTime;
            LocationPoint location = sample.getGps();
            if (location != null) {
                AppSettings.getInstance().setCurLocationInfo(location.getLatitude(), location.getLongitude(), null);
            }
        }
    }

    private void finishWorkout() {
    }

    /* ********************************************
     *              定义处理Point的Handler         *
     **********************************************/
    private static class PointHandler extends Handler {

        /**
         * addPoint runs on the worker thread while flushPoints can run on the pausing thread, so
         * every change happens while synchronized on this list.
         */
        private final List<Trackpoint> pendingPoints = new LinkedList<>();
        /**
         * Held weakly so queued messages don't keep the tracker alive; messages arriving after it
         * is collected are ignored.
         */
        private WeakReference<WorkoutTracker> owner;

        private PointHandler(Looper looper, WorkoutTracker owner) {
            super(looper);
            this.owner = new WeakReference<>(owner);
        }

        /**
         * On reaching 10 points, saves the batch, clears it and saves the owner's workout, all
         * while holding the lock.
         */
        private void addPoint(Trackpoint point, WorkoutTracker tracker) {
            synchronized (pendingPoints) {
                pendingPoints.add(point);
                /* 满足存储数据的最低要求，存储数据,清空接收列表 */
                if (pendingPoints.size() >= BATCH_SIZE) {
                    WorkoutDatabaseHelper.saveTrackPoints(pendingPoints);
                    pendingPoints.clear();
                    WorkoutDatabaseHelper.save(tracker.workout);
                }
            }
        }

        private void flushPoints() {
            BikeLogger.logVerbose("zdf", "flushLocation, locationList.size() = " + pendingPoints.size());
            synchronized (pendingPoints) {
                if (pendingPoints.size() > 0) {
                    WorkoutDatabaseHelper.saveTrackPoints(pendingPoints);
                    pendingPoints.clear();
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            WorkoutTracker owner = this.owner.get();
            if (owner == null) {
                return;
            }
            switch (msg.what) {
                /* 1分钟没有GPS信号 */
                case MSG_GPS_TIMEOUT:
                    // Runs onGpsLost on this worker thread, not on the thread that posted the
                    // timeout.
                    owner.onGpsLost();
                    break;
                /* 新的点添加到list , 并存储在DB */
                case MSG_STORE_POINT:
                    addPoint((Trackpoint) msg.obj, owner);
                    break;
                /* 保存List里的点到DB, 刷新数据库 */
                case MSG_FLUSH:
                    flushPoints();
                    break;
                default:
                    break;
            }
        }
    }
}
