package im.xingzhe.util;

import android.util.Log;

import com.orhanobut.logger.e;

import im.xingzhe.App;

/**
 * Every method is a no-op unless App reports debug mode. The mode is read on each call, so
 * switching it takes effect at once.
 */
public class BikeLogger {

    /**
     * Chooses android.util.Log over the e logger for every method at once.
     */
    private static boolean useAndroidLog = true;

    private static boolean isDebugEnabled () {
        return App.getInstance().isDebugMode();
    }

    public static void printBikeSeparator() {
        if (isDebugEnabled()) {
            e.a("bici_bike").a(3);
        }
    }

    /**
     * 打印资源文件中预定义的字符串
     */
    public static void logResource (int resId) {
        if (isDebugEnabled()) {
            // The string is looked up only in debug mode, so an unknown resId throws
            // Resources.NotFoundException only then.
            String resStr = App.getInstance().getString(resId);
            if (useAndroidLog) {
                Log.d("bici_bike", resStr);
            } else {
                e.b("bici_bike").a(resStr);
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
                e.b("bici_bike").a(msg);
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
                e.b(tag).e(msg);
            }
        }
    }

    public static void logDebug(String tag, String msg) {
        if (isDebugEnabled()) {
            if (useAndroidLog) {
                Log.d(tag, msg);
            } else {
                e.b(tag).a(msg);
            }
        }
    }

    public static void logWarn(String tag, String msg) {
        if (isDebugEnabled()) {
            if (useAndroidLog) {
                Log.w(tag, msg);
            } else {
                e.b(tag).c(msg, new Object[0]);
            }
        }
    }

    public static void logInfo(String tag, String msg) {
        if (isDebugEnabled()) {
            if (useAndroidLog) {
                Log.i(tag, msg);
            } else {
                e.b(tag).d(msg);
            }
        }
    }

    public static void logError(String tag, String msg) {
        if (isDebugEnabled()) {
            if (useAndroidLog) {
                Log.e(tag, msg);
            } else {
                e.b(tag).b(msg, new Object[0]);
            }
        }
    }

    public static void logException(String tag, String msg, Throwable tr) {
        if (isDebugEnabled()) {
            if (useAndroidLog) {
                // Passing tr lets Log.e print the stack trace along with msg.
                Log.e(tag, msg, tr);
            } else {
                e.b(tag).a(tr, msg);
            }
        }
    }

    // 带类型的详细日志

    public static void logVerboseText(String tag, String msg) {
        // Through android Log, this method and the Json/Xml variants all print msg unchanged at
        // verbose level. Only the e branch tells the three types apart.
        if (isDebugEnabled()) {
            if (useAndroidLog) {
                Log.v(tag, msg);
            } else {
                e.b(tag).b(msg);
            }
        }
    }

    public static void logVerboseJson(String tag, String msg) {
        if (isDebugEnabled()) {
            if (useAndroidLog) {
                Log.v(tag, msg);
            } else {
                e.b(tag).c(msg);
            }
        }
    }

    public static void logVerboseXml(String tag, String msg) {
        if (isDebugEnabled()) {
            if (useAndroidLog) {
                Log.v(tag, msg);
            } else {
                e.b(tag).f(msg);
            }
        }
    }

}
