package im.xingzhe.lib.devices.core.scan;

/**
 * 设备连接器
 */
public interface DeviceConnector {

    /**
     * Start scanning device.
     *
     * @see #startScan(long)
     */
    boolean startScan();

    /**
     * Start scanning device with an limited duration.
     *
     * @param duration Scan duration millis.
     */
    boolean startScan(long duration);

    /**
     * Whether scanning is in progress.
     */
    boolean isScanning();

    /**
     * Stop scanning.
     */
    boolean stopScan();

    /**
     * Destroy this scanner.
     */
    void destroy();

    /**
     * With the scanners in this package, these are called on the main thread.
     */
    interface ConnectorCallback<DEVICE> {
        void onScanStarted();

        void onDeviceFound(DEVICE device);

        void onScanStopped();
    }
}
