/*
 * Collects the BLE UUID constants the device code looks up: the descriptor used to switch on
 * notifications, the battery and device-information services with their characteristics, and
 * aliases for constants kept in BleUuids. As interface fields they are implicitly public static
 * final and built once, when the interface is initialized.
 */
package im.xingzhe.lib.devices.core.ble;

import java.util.UUID;

/**
 * 蓝牙UUID
 */
public interface GattUuids {

    /****** Common ------- begin */

    // 通用设备信息

    UUID cccdUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Each value is a 16-bit Bluetooth SIG number placed into the standard Bluetooth base UUID, so
     * the short form 0x180F expands to this full string.
     */
    UUID batteryServiceUuid = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb"); // Battery
    UUID batteryLevelUuid = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");

    UUID deviceInfoServiceUuid = UUID.fromString("000180A-0000-1000-8000-00805f9b34fb"); // DEVICE_INFO
    UUID modelNumberUuid = UUID.fromString("00002A24-0000-1000-8000-00805f9b34fb");
    UUID serialNumberUuid = UUID.fromString("00002A25-0000-1000-8000-00805f9b34fb");
    UUID firmwareRevisionUuid = UUID.fromString("00002A26-0000-1000-8000-00805f9b34fb");
    UUID hardwareRevisionUuid = UUID.fromString("00002A27-0000-1000-8000-00805f9b34fb");
    UUID softwareRevisionUuid = UUID.fromString("00002A28-0000-1000-8000-00805f9b34fb");
    UUID manufacturerNameUuid = UUID.fromString("00002A29-0000-1000-8000-00805f9b34fb");
    /**
     * The upper-case names point at the same UUID objects as the fields above, so either spelling
     * works and comparisons by equals or by reference both hold.
     */
    UUID BATTERY_LEVEL = batteryLevelUuid;
    UUID DEVICE_NAME = UUID.fromString("00002A00-0000-1000-8000-00805f9b34fb");
    UUID FIRMWARE_REVISION = firmwareRevisionUuid;
    UUID HARDWARE_REVISION = hardwareRevisionUuid;
    UUID SOFTWARE_REVISION = softwareRevisionUuid;
    UUID SERIAL_NUMBER = serialNumberUuid;
    UUID MANUFACTURER_NAME = manufacturerNameUuid;
    /** The characteristics that AbsBleDevice.readXxxCharacteristic read, by the same names. */
    UUID FIRST_CHARACTERISTIC_UUID = BleUuids.FIRST_INFO_CHARACTERISTIC;
    UUID SECOND_CHARACTERISTIC_UUID = BleUuids.SECOND_INFO_CHARACTERISTIC;
    UUID THIRD_CHARACTERISTIC_UUID = BleUuids.THIRD_INFO_CHARACTERISTIC;
    UUID FOURTH_CHARACTERISTIC_UUID = BleUuids.FOURTH_INFO_CHARACTERISTIC;
    UUID FIFTH_CHARACTERISTIC_UUID = BleUuids.FIFTH_INFO_CHARACTERISTIC;
    UUID SIXTH_CHARACTERISTIC_UUID = BleUuids.SIXTH_INFO_CHARACTERISTIC;
    UUID SERVICE_CHARACTERISTIC_UUID = BleUuids.EXTRA_CHARACTERISTIC;
    /****** Common ------- end */
}
