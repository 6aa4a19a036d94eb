/*
 * Gives device code the application context and the shared device repository and hub.
 */
package im.xingzhe.lib.devices.api;

import android.content.Context;

/**
 * 设备环境
 */

public interface DeviceEnvironment {

    Context getApplicationContext();

    DeviceRepository getDeviceRepository();

    DeviceHub getDeviceHub();
}
