/*
 * Holds the scan bookkeeping shared by platform scanners: subclasses start the radio in
 * startPlatformScan and hand sightings to shouldReport and deliverResult. Every listener callback
 * is posted to a main-looper handler, so listeners run on the main thread in the order posted. A
 * positive duration schedules a timeout message that calls stopScan.
 */
package im.xingzhe.lib.devices.core.scan;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 可以设置扫描时长的Scanner
 */
public abstract class TimedScanner<DEVICE> implements DeviceConnector {

    /**
     * Used by shouldReport: an address already seen is reported again only if more than this many
     * ms have passed since the last call for any address.
     */
    private static final int DUPLICATE_WINDOW_MS = 500; // 去重间隔 ms

    private static final int MSG_SCAN_STOPPED = 0x11;
    private static final int MSG_SCAN_STARTED = 0x12;
    private static final int MSG_SCAN_TIMEOUT = 0x13;
    private static final int MSG_RESULT       = 0x14;

    protected Context context;
    protected ConnectorCallback<DEVICE> listener;
    protected ScanHandler handler;
    private boolean scanning;

    private final List<String> seenAddresses = new ArrayList<>();
    private long lastReportTime;

    public TimedScanner(Context context, ConnectorCallback<DEVICE> listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public boolean startScan() {
        return startScan(-1);
    }

    @Override
    public boolean startScan(long duration) {
        if (handler == null) {
            handler = new ScanHandler(this);
        }
        // The seen list is reset and the start announced only when the platform scan really
        // started.
        scanning = startPlatformScan();
        if (scanning) {
            seenAddresses.clear();
            handler.sendMessage(handler.obtainMessage(MSG_SCAN_STARTED, this));
            // Zero or a negative value, such as the -1 from startScan(), schedules no timeout.
            if (duration > 0) {
                handler.sendEmptyMessageDelayed(MSG_SCAN_TIMEOUT, duration);
            }
        }
        return scanning;
    }

    @Override
    public boolean isScanning() {
        return scanning;
    }

    @Override
    public boolean stopScan() {
        if (handler != null) {
            // Clearing all queued messages first cancels any pending timeout and any results not
            // yet delivered before the stop is posted; the method always returns false.
            handler.removeCallbacksAndMessages(null);
            handler.sendMessage(handler.obtainMessage(MSG_SCAN_STOPPED, this));
        }
        scanning = false;
        return scanning;
    }

    protected abstract boolean startPlatformScan();

    protected void deliverResult(DEVICE result) {
        // After destroy the handler is null, so results are dropped.
        if (handler != null) {
            handler.obtainMessage(MSG_RESULT, 0, 0, result).sendToTarget();
        }
    }

    @Override
    public void destroy() {
        context = null;
        listener = null;
        handler = null;
    }

    /**
     * 是否应该向外回调新设备(true会回调新设备)
     *
     * @param address 新设备MAC地址
     * @return true if the device should be reported
     */
    public boolean shouldReport(String address) {
        // lastReportTime is updated on every call, whether or not the device is reported. Example:
        // A at 0 ms is new and reported; A at 300 ms is suppressed because 300 is not more than
        // 500; A at 900 ms is reported because 900 minus 300 is 600, which is more than 500.
        boolean shouldReport = !seenAddresses.contains(address)
                || SystemClock.uptimeMillis() - lastReportTime > DUPLICATE_WINDOW_MS;
        if (!seenAddresses.contains(address)) {
            seenAddresses.add(address);
        }
        lastReportTime = SystemClock.uptimeMillis();

        return shouldReport;
    }

    // ================================= message handler ==================================//

    private static class ScanHandler extends Handler {

        WeakReference<TimedScanner> owner;

        public ScanHandler(TimedScanner owner) {
            super(Looper.getMainLooper());
            this.owner = new WeakReference<TimedScanner>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            TimedScanner scanner = owner != null ? owner.get() : null;
            ConnectorCallback callback = scanner != null ? scanner.listener : null;
            // Messages are dropped once the scanner has been garbage-collected or destroy has
            // cleared its listener.
            if (scanner == null || callback == null) {
                return;
            }

            switch (msg.what) {
                case MSG_SCAN_STARTED:
                    callback.onScanStarted();
                    break;
                case MSG_SCAN_STOPPED:
                    callback.onScanStopped();
                    break;
                case MSG_SCAN_TIMEOUT:
                    scanner.stopScan();
                    break;
                case MSG_RESULT:
                    callback.onDeviceFound(msg.obj);
                    break;
            }
        }
    }
}
