/*
 * Uploads a firmware file with the Nordic DFU library and reports progress and a final status to
 * one ProgressListener. register attaches the listener and subscribes to DFU events, and connect
 * stores the target. setFile starts the service and waits on the lock until finish clears running.
 * finish is reached from the completion, abort and error callbacks or from abortTask, and close
 * unsubscribes and drops the listener.
 */
package im.xingzhe.lib.devices.bryton.bbcp;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.Uri;

import im.xingzhe.lib.devices.ble.dfu.DfuService;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceController;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * Uploads a firmware file to a device in DFU mode with the Nordic DFU service; setFile blocks the
 * calling (worker) thread until the upload has completed, failed or been aborted.
 */
class DfuManager {

    private final Object lock = new Object();
    private ProgressListener listener;
    private Context context;
    private BluetoothDevice device;
    private DfuServiceController controller;
    /**
     * True from the start of setFile until the first finish; it guards both the wait loop and the
     * single onFinish report.
     */
    private boolean running;

    private final DfuProgressListenerAdapter progressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onProgressChanged(String address, int percent, float speed, float avgSpeed, int part, int parts) {
            if (listener != null) {
                listener.onProgress(percent);
            }
        }

        @Override
        public void onDfuCompleted(String address) {
            finish(0);
        }

        @Override
        public void onDfuAborted(String address) {
            finish(-1);
        }

        @Override
        public void onError(String address, int error, int errorType, String message) {
            finish(error);
        }
    };

    void register(ProgressListener listener, Context context) {
        this.listener = listener;
        this.context = context;
        DfuServiceListenerHelper.registerProgressListener(context, progressListener);
    }

    void connect(Context context, BluetoothDevice device) {
        this.context = context;
        this.device = device;
    }

    void setFile(String fileName, Uri uri) {
        synchronized (lock) {
            running = true;
            // Needs connect first, since device is read here.
            controller = new DfuServiceInitiator(device.getAddress())
                    .setDeviceName(device.getName())
                    .setKeepBond(true)
                    .setZip(uri, fileName)
                    .start(context, DfuService.class);
            while (running) {
                try {
                    // wait releases the lock, which lets finish take it to clear running and
                    // notify.
                    lock.wait();
                } catch (InterruptedException e) {
                    // An interrupted caller aborts the upload, stops waiting and restores the
                    // interrupt flag for the code above.
                    controller.abort();
                    running = false;
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private void finish(int status) {
        // Only the first finish while running is reported. Example: abortTask calls onFinish(-1)
        // and clears running, so the library's later onDfuAborted calls finish again without a
        // second report. The status is 0 for done, -1 for aborted, and otherwise the library's
        // error code.
        if (running && listener != null) {
            listener.onFinish(status);
        }
        synchronized (lock) {
            running = false;
            lock.notifyAll();
        }
    }

    void disconnect() {
        device = null;
    }

    void close() {
        if (context != null) {
            DfuServiceListenerHelper.unregisterProgressListener(context, progressListener);
        }
        listener = null;
    }

    void abortTask() {
        if (controller != null) {
            controller.abort();
        }
        finish(-1);
        close();
    }
}
