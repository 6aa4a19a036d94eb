/*
 * Receives sprint callbacks on binder threads and moves them to the main thread: each callback
 * packs its arguments into a Message Bundle with the dispatcher in obj, a static main-looper
 * Handler turns the raw bytes into a SprintFrame, and dispatch then calls every registered
 * SprintCallback. Listeners are added and removed by the caller directly.
 */
package im.xingzhe.lib.devices.sprint;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import java.util.HashSet;
import java.util.Set;

public class SprintEventDispatcher extends RemoteSprintListener.RemoteSprintListenerStub {

    /**
     * Created lazily by addListener; while null, handleMessage drops messages and getListenerCount
     * reports 0. Being a HashSet, it holds each equal callback once.
     */
    private Set<SprintCallback> listeners;
    private static final int MSG_CONNECT = 1;
    private static final int MSG_PROGRESS = MSG_CONNECT + 1;
    private static final int MSG_DATA = MSG_CONNECT + 2;
    private static final int MSG_TEXT = MSG_CONNECT + 3;
    private static final int MSG_CLOSE = MSG_CONNECT + 4;
    /**
     * One Handler serves every instance; msg.obj identifies which dispatcher's listeners receive
     * the event.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            SprintEventDispatcher self = (SprintEventDispatcher) msg.obj;
            if (self == null || self.listeners == null) {
                return;
            }
            SprintFrame frame = null;
            Object extra = null;
            Bundle data = msg.getData();
            // Bundle keys pair with the senders: text under "file", data under "command" and
            // "data", progress under "command" and "progress".
            if (msg.what == MSG_TEXT) {
                extra = data.getString("file");
            } else if (msg.what == MSG_DATA) {
                byte[] raw = data.getByteArray("command");
                byte[] chunk = data.getByteArray("data");
                frame = SprintFrameCodec.parseFrame(raw);
                extra = chunk;
            } else if (msg.what == MSG_PROGRESS) {
                byte[] raw = data.getByteArray("command");
                float progress = data.getFloat("progress");
                frame = SprintFrameCodec.parseFrame(raw);
                extra = progress;
            }

            // arg2 carries the counter from onData; for progress and text it is 0.
            self.dispatch(msg.what, msg.arg1, msg.arg2, frame, extra);
        }
    };

    public SprintEventDispatcher() {
    }

    private void dispatch(int cmd, int count, int total, Object extra, Object more) {
        for (SprintCallback back : listeners) {
            switch (cmd) {
                case MSG_PROGRESS:
                    // The Object holding a boxed Float is cast and unboxed to float.
                    back.onProgress((SprintFrame) extra, (float) more);
                    break;
                case MSG_DATA:
                    // The total argument here is the counter from onData, passed via arg2.
                    back.onResponse((SprintFrame) extra, total, (byte[]) more);
                    break;
                case MSG_TEXT:
                    back.onMessage((String) more);
                    break;
            }
        }
    }

    @Override
    public void onProgress(byte[] frame, float progress) throws RemoteException {
        Bundle data = new Bundle();
        data.putFloat("progress", progress);
        data.putByteArray("command", frame);
        Message msg = handler.obtainMessage(MSG_PROGRESS, 0, 0, this);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    @Override
    public void onData(byte[] frame, int counter, byte[] frameData) throws RemoteException {
        // The counter rides in arg2 and reaches onResponse as its second argument.
        Message msg = handler.obtainMessage(MSG_DATA, 0, counter, this);
        Bundle data = new Bundle();
        data.putByteArray("data", frameData);
        data.putByteArray("command", frame);
        msg.setData(data);
        msg.sendToTarget();
    }

    @Override
    public void onText(String msg) throws RemoteException {
        Message message = handler.obtainMessage(MSG_TEXT, this);
        Bundle data = new Bundle();
        data.putString("file", msg);
        message.setData(data);
        message.sendToTarget();
    }

    public int getListenerCount() {
        return listeners != null ? listeners.size() : 0;
    }

    public void addListener(SprintCallback back) {
        if (listeners == null) {
            listeners = new HashSet<>();
        }

        listeners.add(back);
    }

    public void removeListener(SprintCallback back) {
        // A null callback or a set never created makes removal a no-op.
        if (listeners == null || back == null) {
            return;
        }
        listeners.remove(back);
    }
}
