package im.xingzhe.lib.devices.core.scan;

import android.content.Context;

import im.xingzhe.lib.devices.api.DeviceRepository;
import im.xingzhe.lib.devices.api.SmartDevice;

/**
 * Scans every BLE device and reports it as a SmartDevice from the repository.
 */
public class DeviceConnectorImpl extends SmartDeviceScanner {

    public DeviceConnectorImpl(Context context, ConnectorCallback<SmartDevice> listener, DeviceRepository repository) {
        super(context, listener, repository);
    }
}
