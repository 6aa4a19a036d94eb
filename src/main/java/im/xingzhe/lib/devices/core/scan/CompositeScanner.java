/*
 * Forwards each scanner call to a fixed list of child connectors, in the order given to the
 * constructor; a null varargs array leaves the list empty.
 */
package im.xingzhe.lib.devices.core.scan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 组合Scanner
 *
 */
public class CompositeScanner implements DeviceConnector {

    private final List<DeviceConnector> scanners = new ArrayList<>();

    public CompositeScanner(DeviceConnector... scanners) {
        if (scanners != null) {
            this.scanners.addAll(Arrays.asList(scanners));
        }
    }

    @Override
    public boolean startScan() {
        return startScan(-1);
    }

    @Override
    public boolean startScan(long duration) {
        boolean succeed = false;
        for (DeviceConnector scanner : scanners) {
            // The |= operator does not short-circuit, so every child is started; the result is
            // true if any child started, and false for an empty list.
            succeed |= scanner.startScan(duration);
        }
        return succeed;
    }

    @Override
    public boolean isScanning() {
        for (DeviceConnector scanner : scanners) {
            if (scanner.isScanning()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean stopScan() {
        for (DeviceConnector scanner : scanners) {
            scanner.stopScan();
        }
        // Always returns true, whatever the children return.
        return true;
    }

    @Override
    public void destroy() {
        for (DeviceConnector scanner : scanners) {
            scanner.destroy();
        }
    }
}
