package im.xingzhe.lib.devices.api;

/**
 * 设备控制器
 */
public interface DeviceController {

    /**
     * BLE protocol
     */
    int PROTOCOL_BLE = 0x01;

    /**
     * ANT protocol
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
     * 获取协议信息
     *
     * @return Either <code>BLE</code> or <code>ANT</code>.
     * @see #PROTOCOL_BLE
     * @see #PROTOCOL_ANT
     */
    int getProtocol();

    /**
     * 是否连接
     */
    boolean isConnected();

    /**
     * 获取设备类型
     */
    int getType();

    /**
     * 获取连接状态
     */
    int getConnectionState();

    /**
     * @return address
     */
    String getAddress();

    /**
     * @return name
     */
    String getName();

    /**
     * 开始工作，控制逻辑由各设备实现。
     */
    void start();

    /**
     * 停止工作。
     */
    void stop();

    /**
     * 断开连接，释放资源
     */
    void release();

    /**
     * 添加连接状态监听
     *
     * @param deviceStateListener
     */
    void addListener(DeviceStateListener deviceStateListener);

    /**
     * 移除连接状态监听
     *
     * @param deviceStateListener
     */
    void removeListener(DeviceStateListener deviceStateListener);
}
