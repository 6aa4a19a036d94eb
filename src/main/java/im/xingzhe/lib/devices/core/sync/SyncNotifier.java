/*
 * Keeps a set of SyncListeners and delivers status, file-list, progress and byte events to them on
 * the main thread. Each notify method packs its arguments into a Message for a handler tied to the
 * main looper, so callers on any thread reach listeners only on the main thread. The handler
 * unpacks each message and calls a dispatch method that loops over the set. After release the set
 * is emptied, pending messages are removed and the handler is detached, so later notify calls
 * return early.
 */
package im.xingzhe.lib.devices.core.sync;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SyncNotifier {

    /**
     * Message kinds: msg.what selects which dispatch method unpacks the message.
     */
    private static final int MSG_STATUS = 1;
    private static final int MSG_LIST = 2;
    private static final int MSG_PROGRESS = 3;
    private static final int MSG_BYTE = 4;

    /**
     * Created on the first addListener; as a HashSet it ignores a listener added twice and calls
     * listeners in no defined order.
     */
    private Set<SyncListener> listeners;
    private NotifyHandler handler = new NotifyHandler(this);

    /**
     * A static class with an explicit back reference, which release clears so queued messages can
     * no longer reach the notifier.
     */
    private static class NotifyHandler extends Handler {

        SyncNotifier notifier;


        NotifyHandler(SyncNotifier notifier) {
            // The main looper makes every dispatch run on the UI thread, whichever thread posted
            // the message.
            super(Looper.getMainLooper());
            this.notifier = notifier;
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after release, or while no listener is registered, are dropped.
            if (notifier == null || notifier.listeners == null || notifier.listeners.isEmpty()) return;

            Bundle data = msg.getData();
            switch (msg.what) {
                case MSG_STATUS:
                    DeviceFile df = (DeviceFile) msg.obj;
                    // Status travels in arg1 and the optional text in the Bundle under "mesg",
                    // both set by notifyStatus.
                    int status = msg.arg1;
                    String mesg =  data != null ? data.getString("mesg") : null;
                    notifier.dispatchStatus(df, status, mesg);
                    break;

                case MSG_LIST:
                    List<DeviceFile> files = (List<DeviceFile>) msg.obj;
                    notifier.dispatchList(files);
                    break;

                case MSG_PROGRESS:
                    df = (DeviceFile) msg.obj;
                    // Falls back to 0 when the message carries no Bundle.
                    float progress = data != null ? data.getFloat("progress") : 0;
                    notifier.dispatchProgress(df, progress);
                    break;

                case MSG_BYTE:
                    notifier.dispatchByte((Byte) msg.obj);
                    break;
            }
        }

    }

    public void removeListener(SyncListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void addListener(SyncListener listener) {
        if (listeners == null) {
            listeners = new HashSet<>();
        }

        listeners.add(listener);
    }

    public void notifyStatus(DeviceFile deviceFile, int status, String mesg) {
        // Read once into a local so a release that nulls the field cannot take effect between the
        // check and the send.
        NotifyHandler h = handler;
        if (h == null) return;

        Bundle data = new Bundle();
        data.putString("mesg", mesg);

        // obtainMessage(what, arg1, arg2, obj): the status goes in arg1, arg2 is unused (0), and
        // the file goes in obj.
        Message msg = h.obtainMessage(MSG_STATUS, status, 0, deviceFile);
        msg.setData(data);
        msg.sendToTarget();
    }

    public void notifyStatusCode(DeviceFile deviceFile, int status) {
        notifyStatus(deviceFile, status, null);
    }

    public void notifyProgress(DeviceFile deviceFile, float progress) {
        NotifyHandler h = handler;
        if (h == null) return;

        Bundle data = new Bundle();
        data.putFloat("progress", progress);

        Message msg = h.obtainMessage(MSG_PROGRESS, deviceFile);
        msg.setData(data);
        h.sendMessage(msg);
    }

    public void notifyList(List<DeviceFile> files) {
        NotifyHandler h = handler;
        if (h == null) return;

        Message msg = h.obtainMessage(MSG_LIST, files);
        msg.sendToTarget();
    }

    public void notifyByte(byte echo) {
        NotifyHandler h = handler;
        if (h == null) return;

        // The byte is boxed into a Byte to fit in obj and is unboxed again in handleMessage.
        Message msg = h.obtainMessage(MSG_BYTE, echo);
        msg.sendToTarget();
    }


    private void dispatchStatus(DeviceFile deviceFile, int status, String mesg) {
        for (SyncListener listener : listeners) {
            listener.notifyStatus(deviceFile, status, mesg);
        }
    }

    private void dispatchList(List<DeviceFile> files) {
        for (SyncListener listener : listeners) {
            // Each listener gets its own copy of the list, so changes made by one listener do not
            // reach the others or the sender; null passes through unchanged.
            listener.notifyList(files != null ? new ArrayList<>(files) : null);
        }
    }

    private void dispatchProgress(DeviceFile deviceFile, float progress) {
        for (SyncListener listener : listeners) {
            listener.notifyProgress(deviceFile, progress);
        }
    }

    private void dispatchByte(byte echo) {
        for (SyncListener listener : listeners) {
            listener.notifyByte(echo);
        }
    }

    public void release() {
        if (listeners != null) {
            listeners.clear();
        }
        if (handler != null) {
            // A null token removes every pending callback and message of this handler.
            handler.removeCallbacksAndMessages(null);
            handler.notifier = null;
            handler = null;
        }
    }

}
