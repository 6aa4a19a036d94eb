package im.xingzhe.lib.devices.ble.device;

import android.content.Context;

import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.sprint.SprintDevice;

/**
 * A generic BLE cycling computer that speaks the Sprint protocol; its files go to the given folder.
 */
public class BleComputerDevice extends SprintDevice {

    public BleComputerDevice(Context context, SmartDevice device, String path) {
        super(context, device, path);
    }
}
