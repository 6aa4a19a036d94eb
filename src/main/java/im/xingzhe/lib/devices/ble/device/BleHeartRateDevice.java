package im.xingzhe.lib.devices.ble.device;

import android.content.Context;

import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.ble.x1.HeartRateDevice;

/**
 * A standard BLE heart-rate sensor (service 0x180D, measurement 0x2A37).
 */
public class BleHeartRateDevice extends HeartRateDevice {

    public BleHeartRateDevice(Context context, SmartDevice device) {
        super(context, device);
    }
}
