/*
 * Forwards crash reports to the Umeng analytics SDK. The crash action reports the Throwable
 * carried in the exception extra, the custom-message action reports a fixed string, and a null
 * intent or any other action is ignored.
 */
package im.xingzhe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;

public class UmengReportReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if ("ACTION_PROCESS_CRASH_RECEIVE".equals(intent.getAction())) {
            // 捕获到了进程 crash 消息
            if (intent.getSerializableExtra("exception") != null) {
                // The sender must store a Throwable under this key for the cast to succeed.
                Throwable throwable = (Throwable) intent.getSerializableExtra("exception");
                MobclickAgent.reportError(App.getInstance(), throwable);
            }
        } else if ("ACTION_UMENG_CUSTOM_MESSAGE".equals(intent.getAction())) {
            MobclickAgent.reportError(App.getInstance(), "workout_daemon");
        }
    }
}
