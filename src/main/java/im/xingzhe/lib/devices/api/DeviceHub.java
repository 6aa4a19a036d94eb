package im.xingzhe.lib.devices.api;

/**
 * 设备集线器
 */

public interface DeviceHub {

    /**
     * Unknown protocol and device type
     */
    int NONE = 0;

    /**
     * BLE protocol.
     */
    int PROTOCOL_BLE = 0x01;

    /**
     * ANT protocol.
     */
    int PROTOCOL_ANT = 0x02;

    /**
     * Speed device
     */
    int TYPE_SPEED = 0x01;

    /**
     * Cadence device
     */
    int TYPE_CADENCE = 0x02;

    /**
     * HeartRate device
     */
    int TYPE_HEART_RATE = 0x03;

    /**
     * Power device
     */
    int TYPE_POWER = 0x04;

    /**
     * 根据用户已绑定的设备，智能生成设备控制器
     *
     * @param deviceType
     * @param protocol
     */
    DeviceController getDeviceController(int deviceType, int protocol);

    /**
     * 获取已连接设备的名称
     *
     * @param deviceType
     * @param address
     */
    String getDeviceName(int deviceType, String address);

    /**
     * 查看用户是否已连接某种类型设备
     *
     * @param deviceType
     *         设备类型
     * @return true 用户已连接该设备，否则false
     */
    boolean hasConnectedDevice(int deviceType);

    /**
     * 查看用户是否连接了某个具体设备
     *
     * @param address
     */
    boolean isConnected(String address);

    /**
     * 删除已连接的某种类型的设备
     *
     * @param deviceType
     */
    void removeType(int deviceType);

    /**
     * 删除已连接的设备
     *
     * @param address
     */
    void removeDevice(String address);

    /**
     * 保存已连接的设备
     *
     * @param device
     */
    void saveDevice(SmartDevice device);

    /**
     * 移除所有设备
     */
    void clear();

    /**
     * 添加设备状态监听器
     *
     * @param deviceStateListener
     */
    void addListener(DeviceStateListener deviceStateListener);

    /**
     * 移除设备状态监听器
     *
     * @param deviceStateListener
     */
    void removeListener(DeviceStateListener deviceStateListener);

    /**
     * 根据 address 查找已连接的设备
     *
     * @param address
     * @return 设备控制器
     */
    DeviceController findController(String address);

}
