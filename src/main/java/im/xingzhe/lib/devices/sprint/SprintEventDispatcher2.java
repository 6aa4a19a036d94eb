/*
 * Receives sprint events on any thread as a SprintDataListener and replays them on the main thread
 * to every SprintCallback in its listener set. Each event is packed into a Message for a Handler
 * bound to the main Looper; handleMessage unpacks it and calls the matching dispatch method, which
 * loops over the listeners. getInstance gives one lazily created shared dispatcher.
 */
package im.xingzhe.lib.devices.sprint;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class SprintEventDispatcher2 implements SprintDataListener {
    private static final int MSG_PROGRESS = 0;
    private static final int MSG_MESSAGE = 1;
    private static final int MSG_PACKET = 3;
    private static SprintEventDispatcher2 INSTANCE;

    private MainThreadHandler handler;
    /**
     * A HashSet, so a listener added twice is kept once and the order of calls is not defined.
     */
    private Set<SprintCallback> listeners;

    public static SprintEventDispatcher2 getInstance() {
        // The class lock makes the null check and the creation one step, so threads that call
        // getInstance at the same moment for the first time receive the same instance.
        synchronized (SprintEventDispatcher2.class) {
            if (INSTANCE == null) {
                INSTANCE = new SprintEventDispatcher2();
            }
        }
        return INSTANCE;
    }

    public SprintEventDispatcher2() {
        handler = new MainThreadHandler(this);
    }

    @Override
    public void onProgress(SprintFrame command, float progress) {
        // A Message carries only ints and one object, so the float progress is put in a Bundle
        // under the key progress while the frame rides in obj.
        Message message = handler.obtainMessage(MSG_PROGRESS, command);
        Bundle data = new Bundle();
        data.putFloat("progress", progress);
        message.setData(data);
        handler.sendMessage(message);
    }

    @Override
    public void onMessage(String msg) {
        handler.obtainMessage(MSG_MESSAGE, msg).sendToTarget();
    }

    @Override
    public void onResponse(SprintFrame command, int code, byte[] data) {
        Pair pair = new Pair(command, data);
        // The frame and the data share obj through a Pair, the response code goes in arg2 and arg1
        // stays 0.
        handler.obtainMessage(MSG_PACKET, 0, code, pair).sendToTarget();
    }

    public void addListener(SprintCallback listener) {
        if (listeners == null) {
            listeners = new HashSet<>();
        }
        listeners.add(listener);
    }

    public void removeListener(SprintCallback listener) {
        if (listeners != null && listener != null) {
            listeners.remove(listener);
        }
    }

    private void dispatchProgress(SprintFrame command, float progress) {
        if (listeners != null) {
            // The set is iterated directly, so listeners must be added or removed outside these
            // loops, never from inside a callback.
            for (SprintCallback listener : listeners) {
                listener.onProgress(command, progress);
            }
        }
    }

    private void dispatchMessage(String msg) {
        if (listeners != null) {
            for (SprintCallback listener : listeners) {
                listener.onMessage(msg);
            }
        }
    }

    private void dispatchPacket(SprintFrame command, int code, byte[] data) {
        if (listeners != null) {
            for (SprintCallback listener : listeners) {
                listener.onResponse(command, code, data);
            }
        }
    }

    private static class MainThreadHandler extends Handler {
        /**
         * Held weakly so that queued messages do not keep the dispatcher alive; once it has been
         * collected, later messages are dropped.
         */
        WeakReference<SprintEventDispatcher2> owner;

        public MainThreadHandler(SprintEventDispatcher2 owner) {
            super(Looper.getMainLooper());
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            final SprintEventDispatcher2 dispatcher = owner.get();
            if (dispatcher == null) {
                return;
            }

            Bundle data = msg.getData();
            switch (msg.what) {
                case MSG_PROGRESS:
                    // Progress stays 0 when the Bundle has no progress key.
                    float progress = 0;
                    SprintFrame command = (SprintFrame) msg.obj;
                    if (data.containsKey("progress")) {
                        progress = data.getFloat("progress");
                    }
                    dispatcher.dispatchProgress(command, progress);
                    break;
                case MSG_MESSAGE:
                    dispatcher.dispatchMessage((String) msg.obj);
                    break;
                case MSG_PACKET:
                    // The code was stored in arg2 by onResponse, and the Pair is unpacked in the
                    // order it was built: frame first, data second.
                    int code = msg.arg2;
                    Pair pair = (Pair) msg.obj;
                    command = (SprintFrame) pair.first;
                    byte[] bytes = (byte[]) pair.second;
                    dispatcher.dispatchPacket(command, code, bytes);
                    break;
            }
        }
    }
}
