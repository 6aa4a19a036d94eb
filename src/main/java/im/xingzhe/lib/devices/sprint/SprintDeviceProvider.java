/*
 * Device hub that returns the SprintApi bound to a given device address.
 */
package im.xingzhe.lib.devices.sprint;

import im.xingzhe.lib.devices.api.DeviceHub;

public interface SprintDeviceProvider extends DeviceHub {

    SprintApi getDevice(String address);
}
