/*
 * Forwards a throwable to the Umeng analytics agent as an error report, using a context fixed at
 * construction.
 */
package im.xingzhe.util.crash;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Sends a crash to the analytics service.
 */
public class CrashReporter {

    private final Context context;

    public CrashReporter(Context context) {
        // The application context outlives any activity, so holding it does not keep a screen
        // alive; the passed context is used only when it has none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void report(Throwable throwable) {
        MobclickAgent.reportError(context, throwable);
    }
}
