/*
 * Schedules extension actions on a main-thread Handler, using each ExtensionSession as the message
 * token. update replaces any pending action for the same session with a new delayed one, and
 * updateAll sends the reason-0 action to several extensions at once. cancel drops every pending
 * action and unbinds all sessions.
 */
package im.xingzhe.lib.devices.bryton.ncs;

import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseIntArray;

import java.util.Collection;

/**
 * Asks extensions to refresh: the action for an update reason reaches the extension after a delay,
 * and a newer request for the same extension replaces a pending one.
 */
public class ExtensionUpdater {

    /** Update reason (0..6) to the extension action it asks for. */
    public static final SparseIntArray REASON_TYPES = new SparseIntArray();

    static {
        int[] actions = {NotificationExtension.ACTION_ZERO, NotificationExtension.ACTION_ONE,
                NotificationExtension.ACTION_TWO, NotificationExtension.ACTION_THREE,
                NotificationExtension.ACTION_FOUR, NotificationExtension.ACTION_FIVE,
                NotificationExtension.ACTION_SIX};
        // Reason n maps to the n-th action in the array, covering reasons 0 to 6.
        for (int reason = 0; reason < actions.length; reason++) {
            REASON_TYPES.put(reason, actions[reason]);
        }
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ExtensionUpdater(Context context) {
        this.context = context;
    }

    public void update(ComponentName name, final int action, long delayMs, int reason) {
        final ExtensionSession session = ExtensionRegistry.getInstance(context).getSession(name);
        // Components unknown to the registry are ignored.
        if (session == null) {
            return;
        }
        // Example: update(a, x, 500, r) followed by update(a, y, 100, r) in quick succession
        // leaves only y, which runs about 100 ms after the second call.
        handler.removeCallbacksAndMessages(session);
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                session.dispatch(context, action);
            }
        }, session, SystemClock.uptimeMillis() + delayMs);
    }

    public void updateAll(Collection<ComponentName> names) {
        for (ComponentName name : names) {
            update(name, REASON_TYPES.get(0), 0, 0);
        }
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
        ExtensionRegistry registry = ExtensionRegistry.getInstance(context);
        for (ComponentName name : registry.getComponents()) {
            // getSession cannot return null here, since the names come from the same registry,
            // which only adds entries when it is built.
            registry.getSession(name).unbind(context);
        }
    }
}
