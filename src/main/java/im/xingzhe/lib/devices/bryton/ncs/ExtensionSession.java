/*
 * Binds its extension service lazily. dispatch delivers an action straight to the callback when
 * connected; otherwise it keeps the action as pending and binds once. onServiceConnected attaches
 * the session, then replays the pending action.
 */
package im.xingzhe.lib.devices.bryton.ncs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * The link to one extension service: binds it on the first action and passes what it sends to the
 * registry.
 */
public class ExtensionSession implements ServiceConnection {

    public final ComponentName component;
    private final ExtensionRegistry registry;
    private ExtensionCallback callback;
    private boolean bound;
    private int pendingAction = -1;

    ExtensionSession(ExtensionRegistry registry, ComponentName component) {
        this.registry = registry;
        this.component = component;
    }

    public void send(Notification2 notification) {
        registry.onNotification(this, notification);
    }

    void dispatch(Context context, int action) {
        if (callback != null) {
            callback.dispatchAction(action);
            return;
        }
        // Only the latest action is kept; a second dispatch before connection replaces the first.
        pendingAction = action;
        if (!bound) {
            // If binding fails, bound stays false and the next dispatch tries again.
            bound = context.bindService(new Intent().setComponent(component), this, Context.BIND_AUTO_CREATE);
        }
    }

    void unbind(Context context) {
        if (bound) {
            context.unbindService(this);
        }
        bound = false;
        callback = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (!(service instanceof ExtensionCallback)) {
            return;
        }
        callback = (ExtensionCallback) service;
        callback.attach(this, false);
        // -1 marks no pending action, so a negative action stored before connection is never
        // replayed.
        if (pendingAction >= 0) {
            callback.dispatchAction(pendingAction);
            pendingAction = -1;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // bound stays true here, so later dispatches only store their action until the service
        // reconnects.
        callback = null;
    }
}
