package im.xingzhe.lib.devices.core.scanner;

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
    interface ConnectorCallback<DEVICE> extends im.xingzhe.lib.devices.core.connector.callback.ConnectorCallback<DEVICE> {

        void onResult(DEVICE device);

        void onScanFinished();

        @Override
        default void onDeviceFound(DEVICE device) {
            onResult(device);
        }

        @Override
        default void onScanStopped() {
            onScanFinished();
        }
    }
}
