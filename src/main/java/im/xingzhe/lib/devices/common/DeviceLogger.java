/*
 * Logging contract for device code, with debug messages, error messages and an error variant
 * taking a Throwable.
 */
package im.xingzhe.lib.devices.common;

/**
 * 设备Log
 */
public interface DeviceLogger {
    void d(String tag, String msg);
    void e(String tag, String msg);
    void e(String tag, Throwable throwable);
}
