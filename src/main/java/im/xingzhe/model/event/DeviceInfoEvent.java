/*
 * Wraps a Device record so it can be passed on as an event; toString prints only the device name.
 */
package im.xingzhe.model.event;

import im.xingzhe.model.database.Device;

public class DeviceInfoEvent {

    private Device device;

    public DeviceInfoEvent(Device device) {
        this.device = device;
    }

    @Override
    public String toString() {
        // Guards a null device so logging never calls getName on null.
        if (null == device) {
            return "DeviceInfoEvent: null";
        }
        return "DeviceInfoEvent: deviceName = " + device.getName();
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }
}
