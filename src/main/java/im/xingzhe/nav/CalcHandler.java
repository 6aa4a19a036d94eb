/*
 * Handles messages on the looper passed in, holding the navigation engine only through a weak
 * reference so queued messages do not keep it alive; once the engine has been collected,
 * handleMessage returns before looking at the message.
 */
package im.xingzhe.nav;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class CalcHandler extends Handler {

    static final int MSG_UPDATE = 1;

    private WeakReference<NavEngine> engineRef;

    public CalcHandler(Looper looper, NavEngine engine) {
        super(looper);
        engineRef = new WeakReference<>(engine);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        NavEngine engine = engineRef.get();
        if (engine == null) {
            return;
        }
        switch (msg.what) {
            case MSG_UPDATE:

                break;
        }
    }

}
