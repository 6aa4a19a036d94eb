/*
 * Debug-only logging helpers: every public method first checks the app's debug-mode flag and does
 * nothing when it is off. When debug mode is on, each call goes either to android.util.Log or, if
 * useAndroidLog is false, to the orhanobut Logger with a one-shot tag. The two static flags are
 * shared by all methods. The only Logger adapter registration here happens inside
 * printBikeSeparator, on its first call in debug mode.
 */
package im.xingzhe.util;

import android.util.Log;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import im.xingzhe.App;

public class BikeLogger {

    /**
     * Chooses the output path for every method below: true sends the message to android.util.Log,
     * false sends it to Logger.
     */
    private static boolean useAndroidLog = true;

    /**
     * Guards the registration in printBikeSeparator so repeated calls do not add the pretty-format
     * adapter more than once.
     */
    private static boolean bikeAdapterAdded = false;

    /**
     * This is read on every call rather than cached, so changing the app's debug mode affects the
     * very next log call.
     */
    private static boolean isDebugEnabled () {
        return App.getInstance().isDebugMode();
    }

    public static void printBikeSeparator() {
        if (isDebugEnabled()) {
            if (!bikeAdapterAdded) {
                // The adapter prints under the bici_bike tag and adds three lines of method-call
                // context to each entry.
                Logger.addLogAdapter(new AndroidLogAdapter(PrettyFormatStrategy.newBuilder().tag("bici_bike").methodCount(3).build()));
                bikeAdapterAdded = true;
            }
            logBike("--------------------------------");
        }
    }

    /**
     * 打印资源文件中预定义的字符串
     */
    public static void logResource (int resId) {
        if (isDebugEnabled()) {
            // The id is resolved against the application instance, so an id that does not resolve
            // throws here before anything is logged.
            String resStr = App.getInstance().getString(resId);
            if (useAndroidLog) {
                Log.d("bici_bike", resStr);
            } else {
                Logger.t("bici_bike").d(resStr);
            }
        }
    }

    /**
     * 使用默认Tag
     * 不带类型的简单字符串
     *
     * @param msg 消息主体
     */
    public static void logBike(String msg) {
        if (isDebugEnabled()) {
            if (useAndroidLog) {
                Log.d("bici_bike", msg);
            } else {
                Logger.t("bici_bike").d(msg);
            }
        }
    }

    /**
     * 不带类型的简单字符串，自定义Tag
     * @param tag 消息Tag
     * @param msg 消息主体
     */
    public static void logVerbose(String tag, String msg) {
        if (isDebugEnabled()) {
            if (useAndroidLog) {
                Log.v(tag, msg);
            } else {
                Logger.t(tag).v(msg);
            }
        }
    }

    public static void logDebug(String tag, String msg) {
        if (isDebugEnabled()) {
            if (useAndroidLog) {
                Log.d(tag, msg);
            } else {
                Logger.t(tag).d(msg);
            }
        }
    }

    public static void logWarn(String tag, String msg) {
        if (isDebugEnabled()) {
            if (useAndroidLog) {
                Log.w(tag, msg);
            } else {
                // Logger's w and e take varargs format arguments, so the message is passed with an
                // empty argument array.
                Logger.t(tag).w(msg, new Object[0]);
            }
        }
    }

    public static void logInfo(String tag, String msg) {
        if (isDebugEnabled()) {
            if (useAndroidLog) {
                Log.i(tag, msg);
            } else {
                Logger.t(tag).i(msg);
            }
        }
    }

    public static void logError(String tag, String msg) {
        if (isDebugEnabled()) {
            if (useAndroidLog) {
                Log.e(tag, msg);
            } else {
                Logger.t(tag).e(msg, new Object[0]);
            }
        }
    }

    public static void logException(String tag, String msg, Throwable tr) {
        if (isDebugEnabled()) {
            if (useAndroidLog) {
                Log.e(tag, msg, tr);
            } else {
                // Logger's e takes the throwable first and the message second, which is the
                // reverse of Log.e.
                Logger.t(tag).e(tr, msg);
            }
        }
    }

    // 带类型的详细日志

    public static void logVerboseText(String tag, String msg) {
        if (isDebugEnabled()) {
            if (useAndroidLog) {
                Log.v(tag, msg);
            } else {
                Logger.t(tag).v(msg);
            }
        }
    }

    public static void logVerboseJson(String tag, String msg) {
        if (isDebugEnabled()) {
            if (useAndroidLog) {
                Log.v(tag, msg);
            } else {
                // Only the Logger path pretty-prints JSON or XML; the Log.v path writes the raw
                // string, exactly as logVerboseText does.
                Logger.t(tag).json(msg);
            }
        }
    }

    public static void logVerboseXml(String tag, String msg) {
        if (isDebugEnabled()) {
            if (useAndroidLog) {
                Log.v(tag, msg);
            } else {
                Logger.t(tag).xml(msg);
            }
        }
    }

}
