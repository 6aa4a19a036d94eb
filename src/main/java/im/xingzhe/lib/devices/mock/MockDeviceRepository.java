/*
 * Implements DeviceRepository without storage: save and removeByType discard their input, queries
 * return empty lists, and lookups build new MockSmartDevice objects.
 */
package im.xingzhe.lib.devices.mock;

import im.xingzhe.lib.devices.api.DeviceRepository;
import im.xingzhe.lib.devices.api.SmartDevice;

import java.util.Collections;
import java.util.List;

public class MockDeviceRepository implements DeviceRepository {

    /**
     * 创建空对象
     */
    @Override
    public SmartDevice create() {
        // Each call yields a distinct device whose address is null.
        return new MockSmartDevice();
    }

    /**
     * 保存
     */
    @Override
    public void save(SmartDevice smartDevice) {
        // 空方法
    }

    /**
     * 根据地址信息获取设备保存信息
     *
     * @param address 硬件地址信息
     * @return 只带有该地址的设备对象
     */
    @Override
    public SmartDevice getDeviceByAddress(String address) {
        // Builds a fresh device carrying only the given address; nothing passed to save is ever
        // looked up.
        return new MockSmartDevice(address);
    }

    /**
     * 根据设备类型查询
     *
     * @param type {@link SmartDevice#getType()}
     */
    @Override
    public List<SmartDevice> getDevicesByType(int type) {
        // Collections.emptyList is immutable, so callers that try to add to the result get
        // UnsupportedOperationException.
        return Collections.emptyList();
    }

    /**
     * 获取所有的已经保存的设备
     */
    @Override
    public List<SmartDevice> getDevices() {
        return Collections.emptyList();
    }

    /**
     * 移除已保存的设备
     */
    @Override
    public void removeByType(int type) {
        // 空方法
    }
}
