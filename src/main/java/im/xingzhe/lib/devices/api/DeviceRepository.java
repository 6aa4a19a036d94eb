package im.xingzhe.lib.devices.api;

import java.util.List;

/**
 * 设备仓库, 用于创建和持久化设备。
 */

public interface DeviceRepository {

    /**
     * 根据地址获取已保存的设备。
     *
     * @param address
     */
    SmartDevice getDeviceByAddress(String address);

    /**
     * 根据类型获取全部已保存的设备。
     *
     * @param type
     */
    List<SmartDevice> getDevicesByType(int type);

    /**
     * 根据类型删除已保存的设备。
     *
     * @param type
     */
    void removeByType(int type);

    /**
     * 获取已保存的全部设备。
     */
    List<SmartDevice> getDevices();

    /**
     * 保存设备，更新已存在设备的信息，或者创建新的设备数据。
     *
     * @param device
     */
    void save(SmartDevice device);

    /**
     * 创建空设备
     */
    SmartDevice create();
}
