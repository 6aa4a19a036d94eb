// Stand-in for androidx LocalBroadcastManager (not served on Maven Central), which the served
// Nordic DFU library calls at run time: it hands every call to the support library's own.
package androidx.localbroadcastmanager.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class LocalBroadcastManager {
    private final android.support.v4.content.LocalBroadcastManager delegate;

    private LocalBroadcastManager(Context context) {
        delegate = android.support.v4.content.LocalBroadcastManager.getInstance(context);
    }

    public static LocalBroadcastManager getInstance(Context context) {
        return new LocalBroadcastManager(context);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        delegate.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        delegate.unregisterReceiver(receiver);
    }

    public boolean sendBroadcast(Intent intent) {
        return delegate.sendBroadcast(intent);
    }

    public void sendBroadcastSync(Intent intent) {
        delegate.sendBroadcastSync(intent);
    }
}
