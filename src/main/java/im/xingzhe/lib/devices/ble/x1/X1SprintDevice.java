/*
 * Subclass of SprintDevice that adds no behaviour; each constructor passes its arguments straight
 * to the matching SprintDevice constructor.
 */
package im.xingzhe.lib.devices.ble.x1;

import android.content.Context;

import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.sprint.SprintDevice;

public class X1SprintDevice extends SprintDevice {

    public X1SprintDevice(Context context, SmartDevice smartDevice) {
        super(context, smartDevice);
    }

    public X1SprintDevice(Context context, SmartDevice smartDevice, String sprintType) {
        super(context, smartDevice, sprintType);
    }

}
