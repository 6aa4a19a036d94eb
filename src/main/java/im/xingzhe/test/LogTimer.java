/*
 * Logs the milliseconds between successive calls using one shared static baseline: markStart sets
 * it, and each logElapsed logs the time since it and then moves it to now.
 */
package im.xingzhe.test;

import android.util.Log;

public class LogTimer {
    private static final String TAG = "TimerLogger";

    private static long lastTimeMillis;

    /**
     * 记录开始时间
     */
    public static void markStart() {
        lastTimeMillis = System.currentTimeMillis();
    }


    public static void logElapsed(String tag, String info) {
        long nowTimeMillis = System.currentTimeMillis();
        Log.i(tag, info + " cost time = " + (nowTimeMillis - lastTimeMillis));
        lastTimeMillis = nowTimeMillis;
    }

    public static void logElapsed(String info) {
        logElapsed(TAG, info);
    }
}
