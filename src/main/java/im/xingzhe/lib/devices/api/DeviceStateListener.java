package im.xingzhe.lib.devices.api;

/**
 * 设备状态监听器
 */
public interface DeviceStateListener {

    /**
     * 设备状态变更
     *
     * @param device
     * @param connectionState
     * @param errorCode
     */
    void onConnectionStateChanged(SmartDevice device, int connectionState, int errorCode);
}
