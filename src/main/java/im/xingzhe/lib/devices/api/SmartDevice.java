/*
 * Parcelable description of one scanned or bound device: protocol, name, type, address, signal
 * strength, flags and raw scan record, each with a setter. It also holds the protocol, name and
 * type constants that the manager code switches on.
 */
package im.xingzhe.lib.devices.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 智能设备接口，用于描述 BLE 或者其他通信模式的“设备”
 */
public interface SmartDevice extends Parcelable {
    /**
     * 协议类型
     */
    int PROTOCOL_BLE = 1;
    /**
     * DeviceManager treats a device whose protocol is 0 as BLE.
     */
    int PROTOCOL_ANT = 2;

    String NAME_BC = "bc";
    String NAME_IGS = "igs";
    String NAME_SERIES_G = "xoss g";
    String NAME_DFU = "dfu";

    /**
     * 设备类型
     */
    int TYPE_NONE = 0x00;
    int TYPE_BICI = 0x01;
    int TYPE_CADENCE = 0x02;
    int TYPE_HEART_RATE = 0x03;

    /**
     * Type values are not consecutive: this one is 0x10, above TYPE_OTHER (0x0F).
     */
    int TYPE_EIGHT_CHANNEL = 0x10;

    int TYPE_POWER = 0x04;

    int TYPE_X1 = 0x05;
    /**
     * Notifications for this type go to the TYPE_CADENCE listeners, and a connected controller of
     * either type evicts the other.
     */
    int TYPE_SPEED_CADENCE = 0x06;

    int TYPE_IGPSPORT = 0x0b;

    int TYPE_BRYTON = 0x0c;

    int TYPE_SPRINT = 0x09;

    int TYPE_BLE_COMPUTER = 0x0e;
    int TYPE_X1_SPRINT = 0x11;
    int TYPE_OTHER = 0x0F;

    /**
     * 获取设备协议
     */
    int getProtocol();

    void setProtocol(int protocol);

    /**
     * 获取设备名称
     */
    String getName();

    void setName(String name);

    /**
     * 获取设备类型
     */
    int getType();

    void setType(int type);

    /**
     * 获取设备mac地址，ant设备为唯一id
     */
    String getAddress();

    /**
     * DeviceManager finds, caches and evicts controllers by this value.
     */
    void setAddress(String mac);

    /**
     * 获取当前设备的信号强度
     *
     * @return 当前设备的信号强度
     */
    int getRssi();

    void setRssi(int rssi);

    /**
     * 获取设备的Flag（原始状态）
     */
    int getFlags();

    void setFlags(int flags);

    /**
     * 获取设备的ScanRecord（原始数据）
     */
    byte[] getScanRecord();

    void setScanRecord(byte[] bytes);

    /**
     * 从Parcel读取值
     *
     * @param in
     */
    void readFromParcel(Parcel in);

    /**
     * 写值到Parcel
     *
     * @param dest
     * @param flags
     */
    @Override
    void writeToParcel(Parcel dest, int flags);
}
