package im.xingzhe.lib.devices.ble.device;

import android.content.Context;

import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.ble.x1.HeartRateBeltDevice;

/**
 * The heart-rate belt with its own control service (0xFD00): heart rate plus warning commands.
 */
public class EightChannelDevice extends HeartRateBeltDevice {

    public EightChannelDevice(Context context, SmartDevice device) {
        super(context, device);
    }
}
