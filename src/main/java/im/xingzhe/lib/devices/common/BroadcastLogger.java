/*
 * Sends device log lines as broadcasts limited to this app, so that a separate receiver can print
 * or show them. The d and e methods pack a tag, a message and a level into an Intent. The nested
 * LogReceiver, once registered, unpacks those extras and routes each message to its own abstract d
 * or e by level. Throwables are turned into their stack trace text before sending.
 */
package im.xingzhe.lib.devices.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * 用广播发送Log
 */
public class BroadcastLogger implements DeviceLogger {
    private static final String ACTION_DEVICE_LOG = "im.xingzhe.lib.devices.log";
    private static final String EXTRA_TAG = "extra_tag";
    private static final String EXTRA_MESG = "extra_mesg";
    private static final String EXTRA_TYPE = "extra_type";
    private Context context;
    public BroadcastLogger(Context context) {
        this.context = context;
    }

    @Override
    public void d(String tag, String msg) {
        sendBroadcastLog(Log.DEBUG, tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        sendBroadcastLog(Log.ERROR, tag, msg);
    }

    @Override
    public void e(String tag, Throwable throwable) {
        e(tag, Log.getStackTraceString(throwable));
    }

    /**
     * Uses the Log level constants, such as Log.DEBUG or Log.ERROR, as the type, so the receiver
     * can switch on the same values.
     */
    protected void sendBroadcastLog(int type, String tag, String msg) {
        Intent intent = new Intent(ACTION_DEVICE_LOG);
        intent.putExtra(EXTRA_TAG, tag);
        intent.putExtra(EXTRA_MESG, msg);
        intent.putExtra(EXTRA_TYPE, type);
        // Setting the package means only receivers inside the sending app's own package get the
        // log.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Subclasses supply d and e. registerBroadcast must run before any log can arrive, and
     * unregisterBroadcast must later be called on this same instance.
     */
    public static abstract class LogReceiver extends BroadcastReceiver {
        public void registerBroadcast(Context context) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_DEVICE_LOG);
            context.registerReceiver(this, intentFilter);
        }

        public void unregisterBroadcast(Context context) {
            context.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_DEVICE_LOG)) {
                String tag = intent.getStringExtra(EXTRA_TAG);
                String mesg = intent.getStringExtra(EXTRA_MESG);
                // A missing type extra defaults to Log.ERROR, so such a message is handled as an
                // error. Any level other than DEBUG or ERROR falls through the switch and is
                // dropped.
                int type = intent.getIntExtra(EXTRA_TYPE, Log.ERROR);

                switch (type) {
                    case Log.DEBUG:
                        d(tag, mesg);
                        break;
                    case Log.ERROR:
                        e(tag, mesg);
                        break;
                }
            }
        }

        protected abstract void d(String tag, String mesg);
        protected abstract void e(String tag, String mesg);
    }
}
