/*
 * Extends the device hub and sprint provider with a sport-state notification and with lookups, by
 * address, for display, heart-rate and bike controllers.
 */
package im.xingzhe.lib.devices.manager;

import im.xingzhe.lib.devices.api.DeviceHub;
import im.xingzhe.lib.devices.bici.BiciController;
import im.xingzhe.lib.devices.ble.heartrate.HeartRateCallback;
import im.xingzhe.lib.devices.ble.xingzhex1.DisplayCallback;
import im.xingzhe.lib.devices.sprint.SprintDeviceProvider;

public interface RemoteDeviceService extends DeviceHub, SprintDeviceProvider {
    void notifyConnectionChanged(boolean isSport, int sportType);

    DisplayCallback getXingzheDevice(String address);

    HeartRateCallback getBleDevice(String address);

    BiciController getBiciDevice(String address);
}
