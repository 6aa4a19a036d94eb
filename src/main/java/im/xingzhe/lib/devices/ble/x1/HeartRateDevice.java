/*
 * Keeps a long-lived connection to a standard heart rate sensor. It subscribes to the heart rate
 * measurement characteristic, reads it once after services are ready, and dispatches each notified
 * rate as a state pair tagged with this device's type.
 */
package im.xingzhe.lib.devices.ble.x1;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;

import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.core.ble.AbsBleDevice;
import im.xingzhe.lib.devices.core.listeners.EventDispatcher;
import im.xingzhe.lib.devices.manager.ForwardingGattCallback;

import java.util.UUID;

/**
 * 传统心率设备长连实现类
 * 1. 心率
 *
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class HeartRateDevice extends AbsBleDevice {

    //region Gatt Bluetooth Gatt UUIDs

    /**
     * 标准心率服务UUID
     */
    public static final UUID HEART_RATE_SERVICE_UUID = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    public static final UUID HEART_RATE_MEASUREMENT_UUID = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    //endregion

    public HeartRateDevice(Context context, SmartDevice device) {
        super(device);
        init(context, device.getAddress(), new HeartRateGattCallback(this));
    }

    @Override
    protected void onServicesReady() {
        // Enables notifications, then reads the measurement once, both through the queue. Assumes
        // the heart rate service and its measurement characteristic exist.
        BluetoothGattService heartRateService = gatt.getService(HEART_RATE_SERVICE_UUID);
        BluetoothGattCharacteristic heartRateMeasurement = heartRateService.getCharacteristic(HEART_RATE_MEASUREMENT_UUID);
        enqueueNotifications(heartRateMeasurement, true);
        postRequest(Request.forRead(heartRateMeasurement));
    }

    private static class HeartRateGattCallback extends ForwardingGattCallback<HeartRateDevice> {

        HeartRateGattCallback(HeartRateDevice device) {
            super(device);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            UUID uuid = characteristic.getUuid();
            // The device type tags each dispatched value.
            int deviceId = client.getType();
            if (HEART_RATE_MEASUREMENT_UUID.equals(uuid)) {
                // Bit 0x01 of the flag byte sets the width of the rate at byte 1: clear means one
                // unsigned byte, set means two little-endian bytes, so 01 2C 01 gives 300.
                // Notifications from other characteristics are ignored.
                int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                int format = -1;
                if ((flag & 0x01) != 0) {
                    format = BluetoothGattCharacteristic.FORMAT_UINT16;
                } else {
                    format = BluetoothGattCharacteristic.FORMAT_UINT8;
                }
                // Only the rate is read; any further fields that the flag byte announces after it
                // are left unparsed.
                int heartRate = characteristic.getIntValue(format, 1);
                EventDispatcher.dispatchStatePair(deviceId, heartRate);
            }
        }

    }
}
