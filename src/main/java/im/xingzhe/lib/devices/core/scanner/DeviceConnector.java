package im.xingzhe.lib.devices.core.scanner;

import im.xingzhe.lib.devices.api.SmartDevice;

/**
 * A scanner as the device screens drive it.
 */
public interface DeviceConnector {

    boolean startScan(long duration);

    boolean stopScan();

    boolean isScanning();

    void release();

    /**
     * Screen-side callback: a found device comes as onResult, the end of a scan as onScanFinished.
     */
    interface ConnectorCallback extends im.xingzhe.lib.devices.core.connector.DeviceConnector.ConnectorCallback<SmartDevice> {

        void onResult(Object device);

        void onScanFinished();

        @Override
        default void onDeviceFound(SmartDevice device) {
            onResult(device);
        }

        @Override
        default void onScanStopped() {
            onScanFinished();
        }
    }
}
