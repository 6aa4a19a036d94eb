/*
 * Implements the device library's DeviceLogger by forwarding debug and error messages to
 * BikeLogger; exceptions are logged with an empty message text.
 */
package im.xingzhe.devices.app;

import im.xingzhe.lib.devices.common.DeviceLogger;
import im.xingzhe.util.BikeLogger;

public class AppDeviceLogger implements DeviceLogger {
    @Override
    public void d(String tag, String text) {
        BikeLogger.logDebug(tag, text);
    }

    @Override
    public void e(String tag, String text) {
        BikeLogger.logError(tag, text);
    }

    @Override
    public void e(String tag, Throwable e) {
        BikeLogger.logException(tag, "", e);
    }
}
