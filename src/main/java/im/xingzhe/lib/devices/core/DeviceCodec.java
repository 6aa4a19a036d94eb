package im.xingzhe.lib.devices.core;

import im.xingzhe.lib.devices.api.SmartDevice;

/**
 * Turns devices into bytes and back for calls between processes.
 */
public final class DeviceCodec {

    private DeviceCodec() {
    }

    public static final class DeviceServiceLocator {

        private DeviceServiceLocator() {
        }

        /** Reads what {@link im.xingzhe.lib.devices.core.d.DeviceServiceLocator#marshalDevice} wrote. */
        public static SmartDevice unmarshalDevice(byte[] data) {
            return im.xingzhe.lib.devices.core.d.DeviceServiceLocator.unmarshalDevice(data);
        }
    }
}
