/*
 * Connects to a speed and cadence sensor, subscribes to its measurement characteristic once
 * services are ready, and turns each notification into dispatched speed, cadence, step and range
 * values. The nested callback reads the first byte as a flag set whose bits decide which fields
 * follow. Whenever that byte differs from the last one seen, it calls back into the device so the
 * device record is updated and saved. The constructor chosen decides whether this parser is
 * installed.
 */
package im.xingzhe.lib.devices.ble.x1;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;

import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.core.ble.AbsBleDevice;
import im.xingzhe.lib.devices.core.listeners.EventDispatcher;
import im.xingzhe.lib.devices.manager.DeviceManager2;
import im.xingzhe.lib.devices.manager.ForwardingGattCallback;

import java.util.UUID;

/**
 * 蓝牙骑行设备实现
 * <p>
 * 1. 处理速度踏频
 *
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class CyclingBleDevice extends AbsBleDevice {


    //region Gatt Bluetooth Gatt UUIDs
    public static UUID CSC_SERVICE_UUID = UUID.fromString("00001816-0000-1000-8000-00805f9b34fb");
    public static UUID CSC_MEASUREMENT_UUID = UUID.fromString("00002A5B-0000-1000-8000-00805f9b34fb");
    public static UUID CSC_FEATURE_UUID = UUID.fromString("00002A5C-0000-1000-8000-00805f9b34fb");
    //endregion

    /**
     * 缓存上次收到的标志位
     *
     * @see CyclingBleDevice#onHeartRate(int flags)
     */
    private int lastFlags;

    /**
     * Does not call init, so this constructor binds no context, address or GATT callback.
     */
    public CyclingBleDevice(SmartDevice device) {
        super(device);
    }

    public CyclingBleDevice(Context context, SmartDevice device) {
        super(device);
        init(context, device.getAddress(), new CyclingGattCallback(this));
    }

    /**
     * The supplied callback replaces CyclingGattCallback, so packets are parsed only if that
     * callback parses them itself.
     */
    public CyclingBleDevice(Context context, SmartDevice device, BluetoothGattCallback gattCallback) {
        super(device);
        init(context, device.getAddress(), gattCallback);
    }

    @Override
    protected void onServicesReady() {
        // Assumes the CSC service and its measurement characteristic exist on the device.
        BluetoothGattService cyclingService = gatt.getService(CSC_SERVICE_UUID);
        BluetoothGattCharacteristic measurement = cyclingService.getCharacteristic(CSC_MEASUREMENT_UUID);
        enqueueNotifications(measurement, true);
    }

    private static class CyclingGattCallback extends ForwardingGattCallback<CyclingBleDevice> {

        public CyclingGattCallback(CyclingBleDevice device) {
            super(device);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Byte 0 is read from every changed characteristic, before the UUID check, so any
            // notification can update the saved flags.
            int flags = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);

            // lastFlags starts at 0, so a first packet with flags 0 saves nothing; a change from 0
            // to 3 saves once, and later packets with 3 save nothing more.
            if (client.lastFlags != flags) {
                // 标志位有变化，保存设备
                client.onHeartRate(flags);
            }

            int deviceId = client.getType();
            if (CSC_MEASUREMENT_UUID.equals(characteristic.getUuid())) {

                // This is the same byte as flags: bit 0x1 announces the speed pair, 0x2 the crank
                // pair and 0x4 the step and range pair, read in that order.
                int feature = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                boolean hasSpeed = (feature & 0x1) > 0;
                boolean hasCadence = (feature & 0x2) > 0;
                boolean hasPower = (feature & 0x4) > 0;

                // Fields are little-endian and packed without gaps. With flags 0x3, speed
                // revolutions take bytes 1 to 4, speed time bytes 5 to 6, crank revolutions bytes
                // 7 to 8 and crank time bytes 9 to 10. The packet must hold every field its flags
                // announce.
                int offset = 1; // 第一个字节是 flag, 数据从1开始
                int longSpeedTime = -1;
                int speedRevolutions = -1;
                if (hasSpeed) {
                    speedRevolutions = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, offset);
                    offset += 4;
                    longSpeedTime = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
                    offset += 2;
                }

                int shortCrankTime = -1;
                int crankRevolutions = -1;
                if (hasCadence) {
                    crankRevolutions = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
                    offset += 2;
                    shortCrankTime = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
                    offset += 2;
                }

                int step = -1;
                int range = -1;
                if (hasPower) {
                    step = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, offset);
                    offset += 4;
                    range = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT16, offset);
                }

                // -1 marks an absent field. Both speed values are set together, and the UINT16
                // time is never -1, so this fires exactly when bit 0x1 is set; the time is passed
                // before the revolution count.
                if (speedRevolutions != -1 || longSpeedTime != -1) {
                    EventDispatcher.dispatchSampleTriple(deviceId, longSpeedTime, speedRevolutions);
                }
                if (crankRevolutions != -1 || shortCrankTime != -1) {
                    EventDispatcher.dispatchTriple(deviceId, shortCrankTime, crankRevolutions);
                }

                if (step != -1) {
                    EventDispatcher.dispatchStepPair(deviceId, step);
                }

                // range is signed, so a real reading of -1 equals the absent marker and is not
                // dispatched.
                if (range != -1) {
                    EventDispatcher.dispatchRangePair(deviceId, range);
                }
            }

        }

    }

    /**
     * 记录新的标志位并保存设备
     *
     * @param flags 标志位
     */
    private void onHeartRate(int flags) {
        // The cache is updated before saving, so a later packet with the same byte is skipped; the
        // device's SmartDevice record carries the new flags to DeviceManager2.saveDevice.
        this.lastFlags = flags;
        SmartDevice data = getDevice();
        data.setFlags(flags);
        DeviceManager2.saveDevice(data);
    }

}
