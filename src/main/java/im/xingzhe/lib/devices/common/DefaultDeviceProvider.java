/*
 * Keeps an in-memory DeviceRepository of SmartDevice objects in a list that lives only as long as
 * this instance. create builds a new DeviceInfo but does not store it; save adds a device only if
 * an equal one is not already listed. Lookups scan the list in order, and getDevices hands out a
 * copy.
 */
package im.xingzhe.lib.devices.common;

import android.text.TextUtils;

import im.xingzhe.lib.devices.api.DeviceRepository;
import im.xingzhe.lib.devices.api.SmartDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * mock
 */
public class DefaultDeviceProvider implements DeviceRepository {
    private List<SmartDevice> mDevices = new ArrayList<>();

    @Override
    public SmartDevice create() {
        return new DeviceInfo();
    }

    @Override
    public void removeByType(int type) {

    }

    @Override
    public List<SmartDevice> getDevicesByType(int type) {
        List<SmartDevice> deviceList = new ArrayList<>();
        for (SmartDevice smartDevice : mDevices) {
            if (smartDevice.getType() == type) {
                deviceList.add(smartDevice);
            }
        }
        return deviceList;
    }

    @Override
    public SmartDevice getDeviceByAddress(String address) {
        // A null or empty address returns null without scanning.
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        for (SmartDevice smartDevice: mDevices) {
            // Calling equals on the argument means a stored device with a null address does not
            // throw. The first match in insertion order wins.
            if (address.equals(smartDevice.getAddress())) {
                return smartDevice;
            }
        }
        return null;
    }

    @Override
    public void save(SmartDevice SmartDevice) {
        if (!mDevices.contains(SmartDevice)) {
            mDevices.add(SmartDevice);
        }
    }

    @Override
    public List<SmartDevice> getDevices() {
        // Returns a copy, so callers cannot add or remove entries in the internal list.
        return new ArrayList<>(mDevices);
    }


}
