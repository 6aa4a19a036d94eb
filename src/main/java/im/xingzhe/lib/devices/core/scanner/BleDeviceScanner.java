/*
 * Exposes the connector BleDeviceScanner in the scanner package with only the constructor that
 * takes a device type and name filters. It adds no behavior.
 */
package im.xingzhe.lib.devices.core.scanner;

import android.content.Context;

import im.xingzhe.lib.devices.api.DeviceRepository;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.core.connector.callback.ConnectorCallback;

public class BleDeviceScanner extends im.xingzhe.lib.devices.core.connector.BleDeviceScanner {

    public BleDeviceScanner(Context context, ConnectorCallback<SmartDevice> callback, DeviceRepository repository,
                            int deviceType, String... nameFilters) {
        super(context, callback, repository, deviceType, nameFilters);
    }
}
