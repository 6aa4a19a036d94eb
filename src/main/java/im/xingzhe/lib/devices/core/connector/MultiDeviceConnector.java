/*
 * Fans start, stop and release out to child connectors and reports scanning while any child does.
 * It has no callback of its own, so children report through theirs.
 */
package im.xingzhe.lib.devices.core.connector;

/**
 * Runs several connectors as one: it scans while any of them scans.
 */
public class MultiDeviceConnector extends DeviceConnector<Object> {

    private final DeviceConnector[] connectors;

    public MultiDeviceConnector(DeviceConnector... connectors) {
        super(null, null);
        this.connectors = connectors;
    }

    @Override
    public boolean startScan(long duration) {
        boolean started = false;
        for (DeviceConnector connector : connectors) {
            // The non-short-circuit OR starts every child: ANT false and BLE true gives true.
            started |= connector.startScan(duration);
        }
        return started;
    }

    @Override
    protected boolean onStartScan() {
        return startScan(-1);
    }

    @Override
    public boolean isScanning() {
        // Asks the children, since this class never sets the base flag.
        for (DeviceConnector connector : connectors) {
            if (connector.isScanning()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean stopScan() {
        for (DeviceConnector connector : connectors) {
            // Each child reports its own stop.
            connector.stopScan();
        }
        return true;
    }

    @Override
    public void release() {
        for (DeviceConnector connector : connectors) {
            connector.release();
        }
    }
}
