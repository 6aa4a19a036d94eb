package im.xingzhe.lib.devices.ble.device;

import android.content.Context;

import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.ble.x1.CyclingBleDevice;

/**
 * A standard BLE cadence sensor (CSC service 0x1816, measurement 0x2A5B).
 */
public class BleCadenceDevice extends CyclingBleDevice {

    public BleCadenceDevice(Context context, SmartDevice device) {
        super(context, device);
    }
}
