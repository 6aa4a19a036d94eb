/*
 * Holds a scanned device's fields and moves them across a Parcel. writeToParcel writes protocol,
 * name, type, address, rssi, flags and scan record in that order. readFromParcel, which CREATOR
 * calls on a new empty instance, reads them back in the same order. Identity is the address alone,
 * so equals and hashCode ignore every other field.
 */
package im.xingzhe.lib.devices.common;

import android.os.Parcel;

import im.xingzhe.lib.devices.api.SmartDevice;

/**
 * A device kept in memory by {@link DefaultDeviceProvider}; equal when the addresses are.
 */
public class DeviceInfo implements SmartDevice {

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            DeviceInfo device = new DeviceInfo();
            device.readFromParcel(in);
            return device;
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    private int protocol;
    private String name;
    private int type;
    private String address;
    private int rssi;
    private int flags;
    private byte[] scanRecord;

    public int getProtocol() { return protocol; }

    public void setProtocol(int protocol) { this.protocol = protocol; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public int getType() { return type; }

    public void setType(int type) { this.type = type; }

    public String getAddress() { return address; }

    public void setAddress(String address) { this.address = address; }

    public int getRssi() { return rssi; }

    public void setRssi(int rssi) { this.rssi = rssi; }

    public int getFlags() { return flags; }

    public void setFlags(int flags) { this.flags = flags; }

    public byte[] getScanRecord() { return scanRecord; }

    public void setScanRecord(byte[] scanRecord) { this.scanRecord = scanRecord; }

    @Override
    public void readFromParcel(Parcel in) {
        // Must mirror writeToParcel field for field; a reorder or insertion on one side only would
        // shift every later value.
        protocol = in.readInt();
        name = in.readString();
        type = in.readInt();
        address = in.readString();
        rssi = in.readInt();
        flags = in.readInt();
        // A null array written by writeByteArray comes back as null.
        scanRecord = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int parcelFlags) {
        dest.writeInt(protocol);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeString(address);
        dest.writeInt(rssi);
        dest.writeInt(flags);
        dest.writeByteArray(scanRecord);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // A null address makes the instance unequal to everything, itself included.
        return o instanceof DeviceInfo && address != null && address.equals(((DeviceInfo) o).address);
    }

    @Override
    public int hashCode() {
        // Matches equals: instances with equal addresses hash the same, and null addresses hash to
        // 0.
        return address != null ? address.hashCode() : 0;
    }
}
