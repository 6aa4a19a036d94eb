/*
 * Holds what every connector shares: the callback, a volatile scanning flag and the addresses
 * already reported in this scan. startScan clears the addresses, asks the subclass through
 * onStartScan and reports onScanStarted only on success. stopScan reports onScanStopped only when
 * a scan was running.
 */
package im.xingzhe.lib.devices.core.connector;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Base of the scanners that look for devices to connect, one per radio (ANT+, BLE).
 */
public abstract class DeviceConnector<DEVICE> implements im.xingzhe.lib.devices.core.scanner.DeviceConnector {

    public interface ConnectorCallback<DEVICE> extends im.xingzhe.lib.devices.core.connector.callback.ConnectorCallback<DEVICE> {
    }

    protected Context context;
    protected im.xingzhe.lib.devices.core.connector.callback.ConnectorCallback<DEVICE> callback;
    private volatile boolean scanning;
    private final Set<String> foundAddresses = new HashSet<>();

    public DeviceConnector(Context context, im.xingzhe.lib.devices.core.connector.callback.ConnectorCallback<DEVICE> callback) {
        this.context = context;
        this.callback = callback;
    }

    protected abstract boolean onStartScan();

    public boolean startScan() {
        return startScan(-1);
    }

    @Override
    public boolean startScan(long duration) {
        synchronized (foundAddresses) {
            // The set is cleared first, so a device seen in an earlier scan is reported again.
            foundAddresses.clear();
        }
        scanning = onStartScan();
        if (scanning && callback != null) {
            callback.onScanStarted();
        }
        return scanning;
    }

    @Override
    public boolean isScanning() {
        return scanning;
    }

    @Override
    public boolean stopScan() {
        // The flag is read before it is cleared, so two stop calls give only one onScanStopped;
        // the result is always true.
        boolean wasScanning = scanning;
        scanning = false;
        if (wasScanning && callback != null) {
            callback.onScanStopped();
        }
        return true;
    }

    /**
     * An address is accepted once per scan.
     */
    protected boolean isAddressAccepted(String address) {
        synchronized (foundAddresses) {
            // Set.add returns false for a duplicate, so the first "A" passes and a second "A" in
            // the same scan does not.
            return address != null && foundAddresses.add(address);
        }
    }

    protected void notifyDeviceFound(DEVICE device) {
        if (callback != null) {
            callback.onDeviceFound(device);
        }
    }

    @Override
    public void release() {
        scanning = false;
        // With the callback gone, later notifications are dropped.
        callback = null;
        context = null;
    }
}
