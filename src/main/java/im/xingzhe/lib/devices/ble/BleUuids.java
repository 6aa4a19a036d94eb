/*
 * Gathers the GATT service, characteristic and descriptor identifiers used to look up device
 * features, most of them in the standard Bluetooth base form 0000xxxx-0000-1000-8000-00805f9b34fb.
 * Most are Strings to be compared or parsed where they are used, while a few are already parsed
 * UUID objects. The X1 group at the end only re-labels those objects.
 */
package im.xingzhe.lib.devices.ble;

import java.util.UUID;

/**
 * @描述 记录各种蓝牙GATT服务和特征的UUID。
 */
public interface BleUuids {

    /**
     * UUID of generic access service.
     */
    String GENERIC_ACCESS_SERVICE = "00001800-0000-1000-8000-00805f9b34fb";

    String DEVICE_NAME_CHARACTERISTIC = "00002A00-0000-1000-8000-00805f9b34fb";

    String USER_DESCRIPTION_DESCRIPTOR = "00002901-0000-1000-8000-00805f9b34fb";

    String CLIENT_CONFIG_DESCRIPTOR = "00002902-0000-1000-8000-00805f9b34fb";

    String VENDOR_SERVICE_FFE0 = "0000ffe0-0000-1000-8000-00805f9b34fb";

    String VENDOR_SERVICE_FFE5 = "0000ffe5-0000-1000-8000-00805f9b34fb";

    /**
     * Hex digits are upper case here and in several others, and lower case elsewhere.
     * UUID.fromString ignores case and UUID.toString yields lower case, so compare parsed UUIDs
     * against values from the stack, not these Strings.
     */
    String VENDOR_SERVICE_FFF0 = "0000FFF0-0000-1000-8000-00805f9b34fb";
    String VENDOR_CHARACTERISTIC_FFF1 = "0000FFF1-0000-1000-8000-00805f9b34fb";

    /**
     * Parsed once when the interface is initialised; interface fields are implicitly public static
     * final, so XI_SERVICE_UUID below refers to this same object.
     */
    UUID VENDOR_SERVICE_3958 = UUID.fromString("00003958-0000-1000-8000-00805f9b34fb");

    String VENDOR_CHARACTERISTIC_FFE4 = "0000ffe4-0000-1000-8000-00805f9b34fb";

    String VENDOR_CHARACTERISTIC_FFE9 = "0000ffe9-0000-1000-8000-00805f9b34fb";


    String VENDOR_SERVICE_FFC0 = "0000ffc0-0000-1000-8000-00805f9b34fb";

    String VENDOR_CHARACTERISTIC_FFC1 = "0000ffc1-0000-1000-8000-00805f9b34fb";

    String VENDOR_CHARACTERISTIC_FFC2 = "0000ffc2-0000-1000-8000-00805f9b34fb";


    /**
     * UUID of GATT Heart Rate service: 0x180d
     */
    String HEART_RATE_SERVICE = "0000180d-0000-1000-8000-00805f9b34fb";

    String VENDOR_SERVICE_FD00 = "0000fd00-0000-1000-8000-00805f9b34fb";

    /**
     * UUID of GATT Heart Rate characteristic: 0x2a37
     */
    String HEART_RATE_MEASUREMENT = "00002a37-0000-1000-8000-00805f9b34fb";

    String VENDOR_CHARACTERISTIC_FD09 = "0000FD09-0000-1000-8000-00805f9b34fb";

    String VENDOR_CHARACTERISTIC_FD0A = "0000FD0A-0000-1000-8000-00805f9b34fb";


    /**
     * UUID of GATT CSC service: 0x1816
     */
    String CYCLING_SPEED_CADENCE_SERVICE = "00001816-0000-1000-8000-00805f9b34fb";

    /**
     * UUID of CSC Measurement characteristic: 0x2a5b
     */
    String CSC_MEASUREMENT = "00002A5B-0000-1000-8000-00805f9b34fb";

    /**
     * UUID of CSC feature: 0x2a5c
     */
    String CSC_FEATURE = "00002A5C-0000-1000-8000-00805f9b34fb";

    String DEVICE_INFORMATION_SERVICE = "000180A-0000-1000-8000-00805f9b34fb";

    String FIRMWARE_REVISION_CHARACTERISTIC = "00002A26-0000-1000-8000-00805f9b34fb";

    String BATTERY_SERVICE = "0000180F-0000-1000-8000-00805f9b34fb";

    String BATTERY_LEVEL_CHARACTERISTIC = "00002A19-0000-1000-8000-00805f9b34fb";

    /**
     * These three share one 128-bit base that differs from the Bluetooth base; only the first
     * group of digits tells them apart.
     */
    String NORDIC_UART_SERVICE = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
    String NORDIC_UART_TX = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
    String NORDIC_UART_RX = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";

    /**
     * Same value as the CSC_MEASUREMENT String, but kept as a UUID so it can be compared directly
     * with BluetoothGattCharacteristic.getUuid().
     */
    UUID CSC_MEASUREMENT_UUID = UUID.fromString("00002A5B-0000-1000-8000-00805f9b34fb");
    UUID ANALOG_OUTPUT_CHARACTERISTIC = UUID.fromString("00002A59-0000-1000-8000-00805f9b34fb");
    UUID DIGITAL_INPUT_CHARACTERISTIC = UUID.fromString("00002A56-0000-1000-8000-00805f9b34fb");
    UUID ANALOG_CHARACTERISTIC = UUID.fromString("00002A58-0000-1000-8000-00805f9b34fb");

    /**
     * The X1 service and its characteristics.
     */
    UUID XI_SERVICE_UUID = VENDOR_SERVICE_3958;
    /**
     * Each X1 alias points at a generic constant above, so TRAINER equals ANALOG_CHARACTERISTIC
     * and NOTIFY equals the CSC measurement UUID; changing a generic value changes its alias too.
     */
    UUID TRAINER_CHARACTERISTIC_UUID = ANALOG_CHARACTERISTIC;
    UUID DISPLAY_CHARACTERISTIC_UUID = ANALOG_OUTPUT_CHARACTERISTIC;
    UUID COMMAND_CHARACTERISTIC_UUID = DIGITAL_INPUT_CHARACTERISTIC;
    UUID NOTIFY_CHARACTERISTIC_UUID = CSC_MEASUREMENT_UUID;

}
