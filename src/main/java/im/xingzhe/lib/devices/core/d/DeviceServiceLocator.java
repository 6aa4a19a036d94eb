/*
 * Static access point to the device layer. One DeviceEnvironment is held through a weak reference
 * set by setService. The hub and repository helpers look it up on every call and return null or
 * false, or do nothing, when it was never set or has been collected, so callers must handle those
 * defaults. Devices are also turned into byte arrays and back through an Android Parcel.
 */
package im.xingzhe.lib.devices.core.d;

import android.os.Parcel;
import android.support.annotation.Nullable;

import im.xingzhe.lib.devices.api.DeviceEnvironment;
import im.xingzhe.lib.devices.api.DeviceHub;
import im.xingzhe.lib.devices.api.DeviceRepository;
import im.xingzhe.lib.devices.api.DeviceStateListener;
import im.xingzhe.lib.devices.api.SmartDevice;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

/**
 * 定位设备服务
 * <li>提供设备工厂服务: {@link #getDeviceFactory()}
 */
public final class DeviceServiceLocator {

    /**
     * 设备服务
     */
    private static WeakReference<DeviceEnvironment> serviceRef;

    /**
     * 设置服务。
     */
    public static void setService(DeviceEnvironment service) {
        // The weak reference does not keep the environment alive, so whoever calls setService must
        // hold a strong reference to it elsewhere.
        serviceRef = new WeakReference<>(service);
    }

    /**
     * 获取服务。
     */
    public static DeviceEnvironment getService() {
        return serviceRef != null ? serviceRef.get() : null;
    }


    /**
     * 获取运动设备管理器
     *
     * @return DeviceHub 设备管理器
     */
    public static DeviceHub getDeviceManager() {
        DeviceEnvironment service = serviceRef != null ? serviceRef.get() : null;
        return service != null ? service.getDeviceHub() : null;
    }

    /**
     * 根据设备类型，获取绑定的Address
     */
    public static String getAddressOrNull(int type, @Nullable String defaultValue) {
        DeviceHub dm = getDeviceManager();
        // Returns null, not defaultValue, when no hub is available; defaultValue only reaches the
        // hub's getDeviceName.
        return dm != null ? dm.getDeviceName(type, defaultValue) : null;
    }

    /**
     * 获取设备工厂<p/>
     *
     * <li> create ->{@link DeviceRepository#create()} 创建一个新的设备
     * <li> getDevicesByType ->{@link DeviceRepository#getDevicesByType(int)}
     *
     * @return 设备对象工厂
     */
    public static DeviceRepository getDeviceFactory() {
        DeviceEnvironment service = getService();
        return service != null ? service.getDeviceRepository() : null;
    }

    public static void addListener(DeviceStateListener listener){
        DeviceHub dm = getDeviceManager();
        if (dm != null){
            dm.addListener(listener);
        }
    }

    public static void removeListener(DeviceStateListener listener){
        DeviceHub dm = getDeviceManager();
        if (dm != null){
            dm.removeListener(listener);
        }
    }

    /**
     * Rebuilds a device from marshalDevice bytes: the repository creates an empty device, which
     * then reads its own fields from the parcel.
     */
    public static SmartDevice unmarshalDevice(byte[] data) {
        DeviceRepository df = getDeviceFactory();
        if (data == null || df == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        // unmarshall leaves the read position at the end of the data, so without rewinding to 0,
        // readFromParcel would start past every field.
        parcel.setDataPosition(0);
        SmartDevice device = df.create();
        if (device != null) {
            device.readFromParcel(parcel);
        }
        parcel.recycle();
        return device;
    }

    public static SmartDevice createDevice() {
        DeviceRepository df = getDeviceFactory();
        return df != null ? df.create() : null;
    }

    public static byte[] marshalDevice(SmartDevice device) {
        // 把设备序列化
        Parcel parcel = Parcel.obtain();
        // The device must not be null; its own writeToParcel decides which fields the bytes carry.
        device.writeToParcel(parcel, 0);
        byte[] data = parcel.marshall();
        parcel.recycle();
        return data;
    }

    public static boolean isTypeSupported(int type) {
        DeviceHub dm = getDeviceManager();
        // True only when a hub exists and reports a connected device of this type.
        return dm != null && dm.hasConnectedDevice(type);
    }

    public static boolean isAddressSupported(String address) {
        DeviceHub dm = getDeviceManager();
        return dm != null && dm.isConnected(address);
    }

    public static void removeType(int type) {
        DeviceHub dm = getDeviceManager();
        if (dm != null){
            dm.removeType(type);
        }
    }

    public static void removeDevice(String address) {
        DeviceHub dm = getDeviceManager();
        if (dm != null){
            dm.removeDevice(address);
        }
    }

    public static void saveDevice(SmartDevice device) {
        DeviceHub dm = getDeviceManager();
        if (dm != null){
            dm.saveDevice(device);
        }
    }

    /**
     * 通过设备类型获取存储的该设备的address
     * @param deviceType 设备类型
     * @return 设备address
     */
    public static String findDeviceAddress(int deviceType){
        DeviceHub dm = getDeviceManager();
        DeviceRepository factory = getDeviceFactory();
        if (dm == null || factory == null){
            return null;
        }
        List<SmartDevice> deviceList = factory.getDevicesByType(deviceType);
        if (deviceList == null || deviceList.isEmpty()){
            return null;
        }
        // The repository's list is reordered here, so entries stored later are checked first.
        Collections.reverse(deviceList);

        for (SmartDevice smartDevice : deviceList) {
            String address = smartDevice.getAddress();
            if (dm.isConnected(address)){
                return address;
            }
        }
        // When no entry is connected, index 0 after the reversal is the last entry of the original
        // list. Example: the repository returns [A, B, C] and none is connected; the loop checks
        // C, B, A, and C's address is returned.
        return deviceList.get(0).getAddress();
    }

    @Nullable
    public static List<SmartDevice> getDevicesByType(int type) {
        DeviceRepository df = getDeviceFactory();
        if (df == null) {
            return null;
        }
        return df.getDevicesByType(type);
    }
}
