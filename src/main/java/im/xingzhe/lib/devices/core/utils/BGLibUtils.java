/*
 * Drops a device from the device manager by address. Nothing happens when the manager has been
 * released or the address is null.
 */
package im.xingzhe.lib.devices.core.utils;

import im.xingzhe.lib.devices.api.DeviceHub;
import im.xingzhe.lib.devices.manager.DeviceManager2;

/**
 * Frees the connection a screen opened to a device.
 */
public final class BGLibUtils {

    private BGLibUtils() {
    }

    public static void release(String address) {
        DeviceHub hub = DeviceManager2.isReleased() ? null : DeviceManager2.getDeviceManager();
        if (hub != null && address != null) {
            hub.removeDevice(address);
        }
    }
}
