/*
 * Registers StatusCallback listeners, which receive a status code together with a battery value.
 */
package im.xingzhe.lib.devices.api.feature;

/**
 * 设备状态类
 */

public interface StatusFeature extends CallbackRegistry<StatusFeature.StatusCallback> {
    interface StatusCallback {
        void onStatusChanged(int status, int battery);
    }
}
