package im.xingzhe.lib.devices.core.ble;

import java.util.UUID;

/**
 * Standard GATT UUIDs (16-bit SIG values in the base UUID) that the BLE devices read.
 */
public interface BleUuids {

    UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Device Information service (0x180A) and its text characteristics. */
    UUID INFO_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    UUID MODEL = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    UUID SERIAL = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
    UUID FIRMWARE_VERSION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    UUID HARDWARE = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
    UUID VERSION_CODE = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");
    UUID DATA = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");
    UUID STATUS = UUID.fromString("00002a23-0000-1000-8000-00805f9b34fb");

    /** The device-information request reads the firmware version, which DeviceInfoGattCallback decodes. */
    UUID FIRST_INFO_CHARACTERISTIC = FIRMWARE_VERSION;
    UUID SECOND_INFO_CHARACTERISTIC = MODEL;
    UUID THIRD_INFO_CHARACTERISTIC = SERIAL;
    UUID FOURTH_INFO_CHARACTERISTIC = HARDWARE;
    UUID FIFTH_INFO_CHARACTERISTIC = DATA;
    UUID SIXTH_INFO_CHARACTERISTIC = VERSION_CODE;

    /** Battery service (0x180F) and battery level (0x2A19). */
    UUID EXTRA_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    UUID EXTRA_CHARACTERISTIC = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
}
