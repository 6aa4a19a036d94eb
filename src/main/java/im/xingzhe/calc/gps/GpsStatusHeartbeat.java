/*
 * Stops and restarts the system location manager while fixes are missing, like the plain search
 * heartbeat. It also listens to GPS status to count the satellites used in the fix, and pauses
 * sooner when few are seen. After the first fix, a non-fix more than 5 s after the last fix opens
 * status listening. shouldPause then decides whether to stop location and schedule a restart after
 * the current interval, which grows by 10 s per pause up to 60 s. A fix closes status listening
 * and resets the interval. Location start and status opening are posted to a main-looper handler.
 */
package im.xingzhe.calc.gps;

import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.os.Handler;
import android.os.Looper;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.calc.data.LocationPoint;
import im.xingzhe.settings.SystemLocationManager;
import im.xingzhe.util.BikeLogger;

/**
 * 搜索 GPS 信号时的心跳检测（结合 GPS 状态监听，超时未定位时暂时关闭 GPS，关闭间隔逐步增加到上限）
 */
public class GpsStatusHeartbeat implements GpsHeartbeat {
    private static final String TAG =
            "GPSSearchHeartbeat";

    /** 默认搜索GPS时心跳超时时间 */
    private static final int DEFAULT_TIMEOUT = 120000;

    /** 最小的 gps 丢失间隔时间 */
    private static final int MIN_LOST_DELAY = 5000;

    /** 较短的间隔时间 */
    private static final int SHORT_DELAY = 10000;

    /** 初始关闭GPS的间隔时间 (ms) */
    private static final int INITIAL_INTERVAL = 20000;

    /** 开关 GPS 的时间间隔(ms) */
    private static final int INTERVAL_STEP = 10000;

    /** 关闭 GPS 的最大间隔时间(ms) */
    private static final int MAX_INTERVAL = 60000;

    /** 是否检测GPS心跳超时 */
    private boolean active = false;

    /** 上次获取到 GPS  */
    private long lastLocatedTime;

    /** 已经获取到 GPS */
    private boolean located;

    /** 正在监听 GPS 状态 */
    private boolean gpsStatusOpen = false;

    /** 开始监听GPS状态的时刻  */
    private long gpsStatusOpenedTime;

    /** 关闭GPS的间隔时间 ms */
    private int interval = INITIAL_INTERVAL;

    /**
     * -1 means no count is known. It is set whenever status listening closes, or when a status
     * event arrives while listening is closed.
     */
    private int satelliteCount = -1;

    /** 超时时长 */
    private final int timeout;

    private Handler handler;

    public GpsStatusHeartbeat(int timeout) {
        this.timeout = timeout;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public GpsStatusHeartbeat() {
        this(DEFAULT_TIMEOUT);
    }

    @Override
    public void onLocated(boolean success) {
        if (!active)
            return;
        long now = System.currentTimeMillis();
        if (success) {
            if (!located) {
                located = true;
                // The first fix since activation reports the ms since setActive through two
                // analytics events.
                MobclickAgent.onEventValue(App.getInstance(), "v20_gps_located_time", null, (int) (now - lastLocatedTime));
                MobclickAgent.onEventValue(App.getInstance(), "v30_gps_located_time", null, (int) (now - lastLocatedTime));
            }
            interval = INITIAL_INTERVAL;
            lastLocatedTime = now;

            if (!SystemLocationManager.getInstance().isStarted()) {
                // 通过主线程 handler 启动 GPS
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SystemLocationManager.getInstance().start();
                    }
                });
            }
            // Closing resets satelliteCount to -1, so later short-threshold checks wait for fresh
            // satellite events.
            closeGpsStatus();
        } else if (located && SystemLocationManager.getInstance().isStarted()) {
            // The gap runs from the last fix, activation or resume, and is what shouldPause
            // receives.
            long gap = now - lastLocatedTime;
            if (shouldPause(gap)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resumeGps();
                    }
                }, interval);
                pauseGps();
            } else if (gap > MIN_LOST_DELAY) {
                // 5s 没有获取到 GPS 的情况下打开 gps 状态监听
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted on every non-fix past 5 s; once listening is open, openGpsStatus
                        // does nothing more.
                        openGpsStatus();
                    }
                });
            }
        }
    }

    /**
     * The parameter is the gap since the last fix, not a clock time. Example with the default
     * timeout of 120000: with status open over 10 s and 0–2 satellites, a pause comes once the gap
     * exceeds 40000 while interval is still 20000, else 20000 (the max of 20000 and 120000/6).
     * Otherwise the gap must exceed timeout.
     */
    private boolean shouldPause(long now) {
        //正在监听GPS状态、监听时间超过10s、并且参与定位的卫星数量少于3个时，使用较短的阈值（至少20s）
        //否则只有距离上个有效GPS点的时间超过[timeout]时，才关闭GPS
        if (gpsStatusOpen) {
            long searchingTime = System.currentTimeMillis() - gpsStatusOpenedTime;
            if (searchingTime > SHORT_DELAY && satelliteCount >= 0 && satelliteCount < 3) {
                int maxThreshold = Math.max(SHORT_DELAY *2, interval == SHORT_DELAY * 2 ? timeout/3 : timeout/6);
                if (now > maxThreshold) {
                    return true;
                }
                // Inside the short path, a gap below the threshold returns false without falling
                // back to the timeout check.
                return false;
            }
        }
        return now > timeout;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
        if (active) {
            // The listener is added on every activation, and timers and flags restart as for a
            // fresh search.
            SystemLocationManager.getInstance().addCallback(gpsStatusListener);
            interval = INITIAL_INTERVAL;
            lastLocatedTime = System.currentTimeMillis();
            located = false;
            gpsStatusOpen = false;
        } else {
            // Removes pending resume and open-status posts before status listening is closed and
            // the listener removed.
            handler.removeCallbacksAndMessages(null);
            closeGpsStatus();
            SystemLocationManager.getInstance().removeCallback(gpsStatusListener);
        }

    }

    private void pauseGps() {

        BikeLogger.logInfo(TAG, "pauseGps: ");
        SystemLocationManager.getInstance().stop();
        // Status listening closes along with location, and resumeGps reopens it, so the 10 s
        // searching time restarts after each resume.
        closeGpsStatus();

        interval += INTERVAL_STEP;
        if (interval > MAX_INTERVAL) {
            interval = MAX_INTERVAL;
        }
    }

    private void resumeGps() {
        BikeLogger.logInfo(TAG, "resumeGps: ");
        lastLocatedTime = System.currentTimeMillis();
        SystemLocationManager.getInstance().start();
        openGpsStatus();
    }

    private boolean openGpsStatus() {
        if (!gpsStatusOpen) {
            // gpsStatusOpenedTime is set only when startGpsStatus reports success. A failed start
            // leaves the flag false, so a later call tries again.
            gpsStatusOpen = SystemLocationManager.getInstance().startGpsStatus();
            if (gpsStatusOpen) {
                gpsStatusOpenedTime = System.currentTimeMillis();
            }
            BikeLogger.logInfo(TAG, "openGpsStatus: open = " + gpsStatusOpen);
        }
        return gpsStatusOpen;
    }

    private void closeGpsStatus() {
        if (gpsStatusOpen) {

            BikeLogger.logInfo(TAG, "closeGpsStatus: ");
            SystemLocationManager.getInstance().stopGpsStatus();
            gpsStatusOpen = false;
            satelliteCount = -1;


        }
    }

    private SystemLocationManager.LocationCallback gpsStatusListener = new SystemLocationManager.LocationCallback() {
        @Override
        public void onLocationUpdate(LocationPoint point) {
        }

        @Override
        public void onGpsStatusChanged(int event, GpsStatus status) {
            // Events that arrive while listening is closed keep the count unknown rather than
            // stale.
            if (!gpsStatusOpen) {
                satelliteCount = -1;
                return;
            }
            switch (event) {
                // Only satellites used in the fix are counted. Other status events leave the last
                // count as it was.
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS: {
                    int count = 0;

                    for (GpsSatellite gpsSatellite : status.getSatellites()) {
                        if (gpsSatellite.usedInFix())
                            count++;
                    }
                    satelliteCount = count;
                    break;
                }

            }
        }
    };

}
