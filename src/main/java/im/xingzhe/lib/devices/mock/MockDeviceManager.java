/*
 * Satisfies DeviceHub with no state at all: every query returns null or false, and every mutating
 * call, including listener registration, returns without effect.
 */
package im.xingzhe.lib.devices.mock;

import im.xingzhe.lib.devices.api.DeviceController;
import im.xingzhe.lib.devices.api.DeviceHub;
import im.xingzhe.lib.devices.api.DeviceStateListener;
import im.xingzhe.lib.devices.api.SmartDevice;

public class MockDeviceManager implements DeviceHub {
    /**
     * 获取对应的设备控制器.
     *
     * @param type    设备类型
     * @param maxWait 最长等待时间
     */
    @Override
    public DeviceController getDeviceController(int type, int maxWait) {
        // Both arguments are ignored and no wait happens; callers get null immediately, so code
        // using this hub must handle a missing controller.
        return null;
    }

    @Override
    public String getDeviceName(int type, String address) {
        return null;
    }

    /**
     * 清空设备信息
     */
    @Override
    public void clear() {

    }

    /**
     * 移除事件监听器
     */
    @Override
    public void removeListener(DeviceStateListener listener) {

    }

    /**
     * 移除设备
     *
     * @param type 设备类型
     */
    @Override
    public void removeType(int type) {

    }

    @Override
    public void saveDevice(SmartDevice device) {

    }

    /**
     * 判断设备是否已经处于活动状态，即被启用.
     *
     * @param type 设备类型，参见{@link SmartDevice#getType()}
     * @return true激活，false未激活
     */
    @Override
    public boolean hasConnectedDevice(int type) {
        // Always false regardless of type, since saveDevice and the listener methods keep nothing
        // that could make a device count as active.
        return false;
    }

    /**
     * 判断设备是否已经保存
     *
     * @param address 设备的MAC地址
     * @return true已经保存，false未保存
     */
    @Override
    public boolean isConnected(String address) {
        return false;
    }

    @Override
    public DeviceController findController(String address) {
        // No controller is ever found for any address, matching the null from getDeviceController.
        return null;
    }

    /**
     * 添加事件监听器
     */
    @Override
    public void addListener(DeviceStateListener listener) {

    }

    /**
     * 删除设备
     *
     * @param address 地址信息
     */
    @Override
    public void removeDevice(String address) {

    }
}
