package im.xingzhe;

import android.content.BroadcastReceiver;
import android.content.BroadcastReceiver.PendingResult;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayDeque;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host part (registered in robolectric.properties): the host gives an ordered broadcast's result
 * to a receiver when it queues the delivery, so a second ordered broadcast queued before the first
 * is delivered replaces the first's result, and the second delivery finds its result finished
 * ("Broadcast already finished"). Android gives each delivery its own result: here an ordered
 * result waits in the receiver's queue until its delivery takes it. Other broadcasts are as before.
 */
@Implements(BroadcastReceiver.class)
public class OrderedBroadcastHost extends ShadowBroadcastReceiver {

    @RealObject
    private BroadcastReceiver real;

    private final ArrayDeque<PendingResult> ordered = new ArrayDeque<>();
    /** A plain or sticky broadcast's result was just set: its delivery keeps it. */
    private boolean plainSet;

    @Implementation
    protected void setPendingResult(PendingResult result) {
        synchronized (ordered) {
            if (result != null && (Boolean) ReflectionHelpers.getField(result, "mOrderedHint")) {
                ordered.add(result);
                return;
            }
            plainSet = result != null;
        }
        ReflectionHelpers.setField(real, "mPendingResult", result);
    }

    @Override
    public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
        synchronized (ordered) {
            if (!plainSet) {
                ReflectionHelpers.setField(real, "mPendingResult", ordered.poll());
            }
            plainSet = false;
        }
        super.onReceive(context, intent, abort);
    }
}
