/*
 * Sends device reports as Android broadcasts. Each public sender builds its intent with newIntent,
 * adds one extra (the battery level or an information string), and sends it through the given
 * context.
 */
package im.xingzhe.lib.devices.utils;

import android.content.Context;
import android.content.Intent;

import im.xingzhe.lib.devices.api.DeviceController;

/**
 * Broadcasts what a device reported, for the device screens.
 */
public final class DeviceBroadcaster {

    private DeviceBroadcaster() {
    }

    public static void sendBatteryBroadcast(Context context, DeviceController device, int battery) {
        Intent intent = newIntent(DeviceActions.ACTION_BATTERY, device);
        intent.putExtra(DeviceActions.EXTRA_BATTERY, battery);
        context.sendBroadcast(intent);
    }

    public static void sendDeviceInformationBroadcast(Context context, DeviceController device, String information) {
        Intent intent = newIntent(DeviceActions.ACTION_DEVICE_INFORMATION, device);
        intent.putExtra(DeviceActions.EXTRA_DEVICE_INFORMATION, information);
        context.sendBroadcast(intent);
    }

    /**
     * Puts the device type and address on every intent, so receivers can tell which device a
     * broadcast is about.
     */
    private static Intent newIntent(String action, DeviceController device) {
        Intent intent = new Intent(action);
        intent.putExtra(DeviceActions.EXTRA_DEVICE_TYPE, device.getType());
        intent.putExtra(DeviceActions.EXTRA_DEVICE_ADDRESS, device.getAddress());
        return intent;
    }
}
