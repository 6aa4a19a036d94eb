package im.xingzhe.lib.devices.ble.device;

import android.content.Context;

import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.ble.x1.CyclingBleDevice;

/**
 * A BLE speed and cadence sensor (CSC service 0x1816); its measurement flags say which data it sends.
 */
public class BleSpeedCadenceDevice extends CyclingBleDevice {

    public BleSpeedCadenceDevice(Context context, SmartDevice device) {
        super(context, device);
    }
}
