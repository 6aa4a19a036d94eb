/*
 * Adds no behaviour to SprintDevice; both constructors only pass their arguments, including the
 * optional deviceObjectName, to the matching superclass constructor.
 */
package im.xingzhe.lib.devices.ble.x1;

import android.content.Context;

import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.sprint.SprintDevice;

public class SprintBleDevice extends SprintDevice {

    public SprintBleDevice(Context context, SmartDevice device) {
        super(context, device);
    }

    public SprintBleDevice(Context context, SmartDevice device, String deviceObjectName) {
        super(context, device, deviceObjectName);
    }
}
