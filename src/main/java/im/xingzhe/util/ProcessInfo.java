/*
 * Finds the current process name once and caches it, and checks whether a named process of the app
 * is among the running ones.
 */
package im.xingzhe.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * The name of the current process (the app's main process or ":remote"), and whether a process of
 * the app is running.
 */
public class ProcessInfo {

    private static String processName;

    /**
     * Synchronized so that concurrent first calls look up the name only once; later calls return
     * the cached value, including an empty string after a failed read.
     */
    public static synchronized String getCurrentProcessName() {
        if (processName == null) {
            if (Build.VERSION.SDK_INT >= 28) {
                processName = Application.getProcessName();
            } else {
                // Before API 28 the name is read from /proc/<pid>/cmdline, where it ends at the
                // first NUL byte.
                try (FileInputStream in = new FileInputStream("/proc/" + Process.myPid() + "/cmdline")) {
                    byte[] buffer = new byte[256];
                    // Only the first 256 bytes are read. An empty file makes read return -1, so
                    // the loop never runs and the name is empty.
                    int n = in.read(buffer);
                    int end = 0;
                    while (end < n && buffer[end] != 0) {
                        end++;
                    }
                    processName = new String(buffer, 0, end);
                } catch (IOException e) {
                    processName = "";
                }
            }
        }
        return processName;
    }

    public static String getProcessName() {
        return getCurrentProcessName();
    }

    /** Whether the named process of the app runs; logged when it does not. */
    public static boolean checkProcess(Context context, String name) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (name.equals(info.processName)) {
                    return true;
                }
            }
        }
        // This is reached when the system gives no process list or no entry matches the name.
        BikeLogger.logWarn("ProcessInfo", "process not running: " + name);
        return false;
    }
}
