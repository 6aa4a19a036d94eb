/*
 * Watches fix results while active and switches the system location manager off and on once a fix
 * has been lost for too long. A fix resets the backoff and restarts location if it was stopped. A
 * non-fix more than timeout ms after the last fix stops location and schedules a restart on a
 * main-looper handler; each stop lengthens the next off period by 10 s, up to 60 s. The first fix
 * after setActive(true) reports the time since activation as analytics events.
 */
package im.xingzhe.calc.gps;

import android.os.Handler;
import android.os.Looper;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.settings.SystemLocationManager;
import im.xingzhe.util.BikeLogger;

/**
 * 搜索 GPS 信号时的心跳检测（超时未定位时暂时关闭 GPS，关闭间隔逐步增加到上限）
 */
public class GpsSearchHeartbeat implements  GpsHeartbeat {

    private static final String TAG =
            "GPSSearchHeartbeat";

    /** 默认搜索GPS时心跳超时时间 */
    private static final int DEFAULT_TIMEOUT = 120000;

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

    /** 关闭GPS的间隔时间 ms */
    private int interval = INITIAL_INTERVAL;

    private final int timeout;

    private Handler handler;

    public GpsSearchHeartbeat(int timeout) {
        this.timeout = timeout;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public GpsSearchHeartbeat() {
        this(DEFAULT_TIMEOUT);
    }

    @Override
    public void onLocated(boolean located) {
        // Calls while inactive are ignored entirely.
        if(active) {
            long now = System.currentTimeMillis();
            if (located) {
                if (!this.located) {
                    this.located = true;
                    // lastLocatedTime still holds the time set in setActive, so the value is the
                    // time to first fix in ms.
                    MobclickAgent.onEventValue(App.getInstance(), "v20_gps_located_time", null, (int) (now - lastLocatedTime));
                    // 30 版本记录
                    MobclickAgent.onEventValue(App.getInstance(), "v30_gps_located_time", null, (int) (now - lastLocatedTime));
                }
                interval = INITIAL_INTERVAL;
                lastLocatedTime = now;

                if (!SystemLocationManager.getInstance().isStarted()) {
                    SystemLocationManager.getInstance().start();
                }
            } else if (this.located) {
                if (SystemLocationManager.getInstance().isStarted()) {
                    // Non-fixes before the first fix never pause, because located is still false.
                    if (now - lastLocatedTime > timeout) {
                        // The delay uses the interval before pauseGps raises it. The off periods
                        // run 20 s, then 30, 40, 50, and 60 from then on, until a fix resets them.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                resumeGps();
                            }
                        }, interval);
                        pauseGps();
                    }
                }
            }

        }
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
        if (active) {
            interval = INITIAL_INTERVAL;
            lastLocatedTime = System.currentTimeMillis();
            located = false;
        } else {
            // Drops any pending resume, so a location manager paused here is not restarted by this
            // object after deactivation.
            handler.removeCallbacksAndMessages(null);
        }

    }

    private void pauseGps() {

        BikeLogger.logInfo(TAG, "pauseGps: ");
        SystemLocationManager.getInstance().stop();

        interval += INTERVAL_STEP;
        if (interval > MAX_INTERVAL) {
            interval = MAX_INTERVAL;
        }
    }

    private void resumeGps() {
        BikeLogger.logInfo(TAG, "resumeGps: ");
        // Restarting the clock gives location a full timeout window before it can be paused again.
        lastLocatedTime = System.currentTimeMillis();
        SystemLocationManager.getInstance().start();
    }

}
