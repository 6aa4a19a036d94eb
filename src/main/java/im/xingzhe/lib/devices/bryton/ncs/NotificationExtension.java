/*
 * Base for extension services. A client binds, gets an ExtensionBinder and calls attach with an
 * ExtensionSession; after that, each action it dispatches runs onNotificationAction on a
 * per-service HandlerThread, and sendNotification forwards to that session. Dispatches that arrive
 * before the first attach are dropped.
 */
package im.xingzhe.lib.devices.bryton.ncs;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

public abstract class NotificationExtension extends Service {

    public static final String SERVICE_ACTION = "com.brytonsport.ncs.Extension";

    public static final int ACTION_ZERO = 0;
    public static final int ACTION_ONE = 1;
    public static final int ACTION_TWO = 2;
    public static final int ACTION_THREE = 3;
    public static final int ACTION_FOUR = 4;
    public static final int ACTION_FIVE = 5;
    public static final int ACTION_SIX = 6;

    private ExtensionSession session;

    /** Whether the worker has been started */
    private boolean started = false;

    /** Looper to process events on */
    private volatile Looper looper;
    /**
     * Set to null in onDestroy; onCreate and startWorker create a worker only while it is null, so
     * one worker thread exists at a time.
     */
    private volatile Handler handler = null;

    private final IBinder binder = new ExtensionBinder();


    protected abstract void onNotificationAction(int action);

    /**
     * attach must have run first, since only attach sets session.
     */
    protected final void sendNotification(Notification2 notification) {
        session.send(notification);
    }

    protected void startWorker(boolean startedService) {

        if (handler == null) {
            HandlerThread thread = new HandlerThread("NotificationExtension:" + getClass().getSimpleName());
            thread.start();

            looper = thread.getLooper();
            handler = new Handler(looper);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class ExtensionBinder extends Binder implements ExtensionCallback {
        @Override
        public void dispatchAction(final int action) {

            // Actions that arrive before attach are dropped, not queued.
            if (!started)
                return;

            // The subclass hook runs on the worker thread, in the order the actions arrived.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onNotificationAction(action);
                }
            });
        }

        @Override
        public void attach(ExtensionSession session, boolean startService) {
            // A later attach replaces the session, but the worker is started only once.
            NotificationExtension.this.session = session;

            if (!started) {
                NotificationExtension.this.startWorker(startService);
                started = true;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (handler == null) {
            HandlerThread thread = new HandlerThread("NotificationExtension:" + getClass().getSimpleName());
            thread.start();

            looper = thread.getLooper();
            handler = new Handler(looper);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Any actions still queued are discarded.
        handler.removeCallbacksAndMessages(null);
        looper.quit();
        handler = null;
    }

}
