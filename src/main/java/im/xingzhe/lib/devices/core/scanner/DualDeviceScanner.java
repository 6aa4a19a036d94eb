/*
 * A MultiDeviceConnector over one ANT+ and one BLE connector, started, stopped and released in
 * that order.
 */
package im.xingzhe.lib.devices.core.scanner;

import im.xingzhe.lib.devices.core.connector.MultiDeviceConnector;

/**
 * Scans ANT+ and BLE together.
 */
public class DualDeviceScanner extends MultiDeviceConnector {

    public DualDeviceScanner(im.xingzhe.lib.devices.core.connector.DeviceConnector ant,
                             im.xingzhe.lib.devices.core.connector.DeviceConnector ble) {
        super(ant, ble);
    }
}
