/*
 * Looks up a connected Sprint device by address through the service locator's device manager, and
 * checks a firmware version name by its suffix.
 */
package im.xingzhe.lib.devices.sprint.util;

import im.xingzhe.lib.devices.api.DeviceHub;
import im.xingzhe.lib.devices.core.d.DeviceServiceLocator;
import im.xingzhe.lib.devices.sprint.SprintApi;
import im.xingzhe.lib.devices.sprint.SprintDeviceProvider;

public final class SprintDeviceUtils {
    
    /**
     * 从连接列表中查找指定地址的Sprint设备
     * @param address 设备地址
     * @return 地址对应的Sprint设备
     */
    public static SprintApi findSprintDevice(String address) {
        DeviceHub deviceManager = DeviceServiceLocator.getDeviceManager();
        // Gives null when there is no manager or the manager is not a SprintDeviceProvider.
        if (deviceManager != null && deviceManager instanceof SprintDeviceProvider) {
            SprintDeviceProvider deviceProvider = (SprintDeviceProvider) deviceManager;
            return deviceProvider.getDevice(address);
        }
        return null;
    }

    /**
     * 固件版本名是否以 V1.0.5 结尾
     */
    public static boolean isFirmwareV105(String firmwareVName) {
        // A null name becomes "" and so yields false; trimming lets a name with trailing spaces
        // still match.
        String name = firmwareVName != null ? firmwareVName.trim() : "";
        return name.endsWith("V1.0.5");
    }
}
