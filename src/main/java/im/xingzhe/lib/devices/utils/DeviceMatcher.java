package im.xingzhe.lib.devices.utils;

import java.util.UUID;

import im.xingzhe.lib.devices.api.DeviceEnvironment;
import im.xingzhe.lib.devices.api.DeviceHub;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.ble.BleUuids;
import im.xingzhe.lib.devices.ble.x1.HeartRateBeltDevice;
import im.xingzhe.lib.devices.bici.BiciGattUuids;

/**
 * Tells device kinds apart by advertised name and by the services in the advertisement.
 */
public final class DeviceMatcher {

    private DeviceMatcher() {
    }

    private static String lower(String name) {
        return name != null ? name.toLowerCase().trim() : "";
    }

    /** Own-brand speed/cadence sensor. */
    public static boolean isXingzheQi(String name) {
        String n = lower(name);
        return n.startsWith("xingzhe") && n.contains("qi");
    }

    public static boolean isOwnBrand(String name) {
        return isXingzheQi(name);
    }

    public static boolean isSprintPacket(String name, byte[] scanRecord) {
        return lower(name).contains("sprint");
    }

    public static boolean isXossGName(String name) {
        return lower(name).startsWith(SmartDevice.NAME_SERIES_G);
    }

    public static boolean isGeminiName(String name) {
        return lower(name).contains("gemini");
    }

    /**
     * A Gemini comes as a pair: a second one may join while at most one other is connected.
     */
    public static boolean isSingleGeminiConnected(String name, DeviceEnvironment environment) {
        if (!isGeminiName(name) || environment == null) {
            return false;
        }
        DeviceHub hub = environment.getDeviceHub();
        int connected = 0;
        for (SmartDevice device : environment.getDeviceRepository().getDevices()) {
            if (isGeminiName(device.getName()) && hub != null && hub.isConnected(device.getAddress())) {
                connected++;
            }
        }
        return connected <= 1;
    }

    public static boolean isBciType(SmartDevice device) {
        return device != null && device.getType() == SmartDevice.TYPE_BICI;
    }

    /** A BLE cycling computer: advertises the Nordic UART service. */
    public static boolean isDiscoveryPacket(byte[] scanRecord) {
        return advertises(scanRecord, UUID.fromString(BleUuids.NORDIC_UART_SERVICE));
    }

    /** A Bici: advertises the Bici service. */
    public static boolean hasMatchingHeader(byte[] scanRecord) {
        return advertises(scanRecord, UUID.fromString(BiciGattUuids.serviceUuid));
    }

    /** The heart-rate belt with its control service. */
    public static boolean isPayloadMatch(String name, byte[] scanRecord) {
        return advertises(scanRecord, HeartRateBeltDevice.BELT_SERVICE_UUID);
    }

    /**
     * Whether the advertisement lists the service, in a 16-bit (types 0x02/0x03) or 128-bit
     * (types 0x06/0x07) service UUID list; both are little endian.
     */
    static boolean advertises(byte[] record, UUID service) {
        if (record == null) {
            return false;
        }
        int i = 0;
        while (i + 1 < record.length) {
            int len = record[i] & 0xFF;
            if (len == 0 || i + len >= record.length) {
                break;
            }
            int type = record[i + 1] & 0xFF;
            int size = type == 0x02 || type == 0x03 ? 2 : type == 0x06 || type == 0x07 ? 16 : 0;
            for (int p = i + 2; size > 0 && p + size <= i + 1 + len; p += size) {
                long msb = 0;
                long lsb = 0;
                if (size == 2) {
                    long uuid16 = (record[p] & 0xFF) | ((record[p + 1] & 0xFF) << 8);
                    msb = (uuid16 << 32) | 0x1000L;
                    lsb = 0x800000805F9B34FBL;
                } else {
                    for (int b = 15; b >= 8; b--) {
                        msb = (msb << 8) | (record[p + b] & 0xFF);
                    }
                    for (int b = 7; b >= 0; b--) {
                        lsb = (lsb << 8) | (record[p + b] & 0xFF);
                    }
                }
                if (new UUID(msb, lsb).equals(service)) {
                    return true;
                }
            }
            i += len + 1;
        }
        return false;
    }
}
