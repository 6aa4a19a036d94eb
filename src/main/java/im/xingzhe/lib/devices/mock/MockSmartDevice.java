/*
 * Implements SmartDevice holding only an address; every other getter returns a fixed zero, null or
 * empty value, and the matching setters and both Parcel methods ignore their input.
 */
package im.xingzhe.lib.devices.mock;

import android.annotation.SuppressLint;
import android.os.Parcel;

import im.xingzhe.lib.devices.api.SmartDevice;

/**
 * Suppresses the Android lint check that a Parcelable declares a CREATOR field, which this class
 * does not.
 */
@SuppressLint("ParcelCreator")
public class MockSmartDevice implements SmartDevice {

    private String address;

    public MockSmartDevice(String address) {
        this.address = address;
    }

    /**
     * The no-argument form leaves the address null until setAddress is called.
     */
    public MockSmartDevice() {
        this(null);
    }

    @Override
    public byte[] getScanRecord() {
        // An empty array rather than null, so callers can read its length without a null check.
        return new byte[0];
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getFlags() {
        return 0;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public int getProtocol() {
        return 0;
    }

    @Override
    public int getRssi() {
        return 0;
    }

    @Override
    public int getType() {
        return 0;
    }

    /**
     * Neither readFromParcel nor writeToParcel touches the Parcel, so the address is not carried
     * across a parcel.
     */
    @Override
    public void readFromParcel(Parcel in) {

    }

    @Override
    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public void setFlags(int flags) {

    }

    @Override
    public void setName(String name) {

    }

    @Override
    public void setProtocol(int protocol) {

    }

    @Override
    public void setRssi(int rssi) {

    }

    @Override
    public void setScanRecord(byte[] bytes) {

    }

    @Override
    public void setType(int type) {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
