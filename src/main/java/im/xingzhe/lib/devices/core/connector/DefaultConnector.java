/*
 * Wraps a BleDeviceScanner with no type or name filter behind the start and stop connect calls.
 */
package im.xingzhe.lib.devices.core.connector;

import android.content.Context;

import im.xingzhe.lib.devices.api.DeviceRepository;
import im.xingzhe.lib.devices.api.SmartDevice;

/**
 * Looks for the device over BLE; every device found goes to the callback.
 */
public class DefaultConnector extends ConnectorBase {

    private final BleDeviceScanner scanner;

    public DefaultConnector(Context context, DeviceConnector.ConnectorCallback<SmartDevice> callback, DeviceRepository repository) {
        scanner = new BleDeviceScanner(context, callback, repository);
    }

    @Override
    public void startConnect() {
        // A restart would clear the base's set of seen addresses and report every device again, so
        // a running scan is left alone.
        if (!scanner.isScanning()) {
            scanner.startScan();
        }
    }

    @Override
    public void stopConnect() {
        scanner.stopScan();
    }

    @Override
    public void release() {
        scanner.release();
    }
}
