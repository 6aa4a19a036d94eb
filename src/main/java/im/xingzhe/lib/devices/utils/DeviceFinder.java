/*
 * Looks up the live controller of a bound device by address in the running device manager. Each
 * lookup first fetches the manager, which is null once DeviceManager2 is released or when its hub
 * is not a RemoteDeviceService. A lookup returns null when either the manager or the address is
 * missing. The no-argument lookups use the address of the first stored device of a fixed type.
 */
package im.xingzhe.lib.devices.utils;

import im.xingzhe.lib.devices.api.DeviceHub;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.bici.BiciController;
import im.xingzhe.lib.devices.ble.heartrate.HeartRateCallback;
import im.xingzhe.lib.devices.ble.xingzhex1.DisplayCallback;
import im.xingzhe.lib.devices.manager.DeviceManager2;
import im.xingzhe.lib.devices.manager.RemoteDeviceService;
import im.xingzhe.lib.devices.sprint.SprintApi;

/**
 * Finds the controller of a bound device through the device manager.
 */
public final class DeviceFinder {

    private DeviceFinder() {
    }

    /**
     * Checks isReleased before getDeviceManager, so a released manager is never asked for its hub.
     */
    private static RemoteDeviceService manager() {
        DeviceHub hub = DeviceManager2.isReleased() ? null : DeviceManager2.getDeviceManager();
        return hub instanceof RemoteDeviceService ? (RemoteDeviceService) hub : null;
    }

    private static String addressOf(int type) {
        // Null when the manager is released or no device of this type is stored.
        SmartDevice device = DeviceManager2.isReleased() ? null : DeviceManager2.getFirstDeviceByType(type);
        return device != null ? device.getAddress() : null;
    }

    public static HeartRateCallback findBleDevice() {
        return findBleDevice(addressOf(SmartDevice.TYPE_EIGHT_CHANNEL));
    }

    public static HeartRateCallback findBleDevice(String address) {
        RemoteDeviceService manager = manager();
        return manager != null && address != null ? manager.getBleDevice(address) : null;
    }

    public static DisplayCallback findXingzheBleDevice() {
        return findXingzheBleDevice(addressOf(SmartDevice.TYPE_X1));
    }

    public static DisplayCallback findXingzheBleDevice(String address) {
        RemoteDeviceService manager = manager();
        return manager != null && address != null ? manager.getXingzheDevice(address) : null;
    }

    public static SprintApi findSprintDevice(String address) {
        RemoteDeviceService manager = manager();
        return manager != null && address != null ? manager.getDevice(address) : null;
    }

    public static SprintApi findDefaultSprintDevice() {
        return findSprintDevice(addressOf(SmartDevice.TYPE_SPRINT));
    }

    /**
     * Has no address overload, so it always looks for the first stored Bici.
     */
    public static BiciController findBiciDevice() {
        RemoteDeviceService manager = manager();
        String address = addressOf(SmartDevice.TYPE_BICI);
        return manager != null && address != null ? manager.getBiciDevice(address) : null;
    }
}
