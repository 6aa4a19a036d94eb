/*
 * Connects to a heart rate belt that reports heart rate over the standard measurement
 * characteristic and exchanges short command frames over a belt service. Once services are ready,
 * it subscribes to both notifying characteristics and reads the measurement once. The nested
 * callback dispatches parsed heart rates and turns belt replies into broadcasts limited to the
 * app's own package. The HeartRateCallback methods write fixed-layout frames to the command
 * characteristic, which is assigned only in onServicesReady, so they must run after service
 * discovery.
 */
package im.xingzhe.lib.devices.ble.x1;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.ble.BleBroadcastActions;
import im.xingzhe.lib.devices.core.ble.AbsBleDevice;
import im.xingzhe.lib.devices.core.listeners.EventDispatcher;
import im.xingzhe.lib.devices.ble.heartrate.HeartRateCallback;
import im.xingzhe.lib.devices.manager.ForwardingGattCallback;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * 心率腰带长连实现类
 * 1. 心率
 *
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class HeartRateBeltDevice extends AbsBleDevice implements HeartRateCallback {

    //region Gatt Bluetooth Gatt UUIDs

    /**
     * 标准心率服务UUID
     */
    public static final UUID HEART_RATE_SERVICE_UUID = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    /**
     * 心率带服务 UUID
     */
    public static final UUID BELT_SERVICE_UUID = UUID.fromString("0000fd00-0000-1000-8000-00805f9b34fb");
    public static final UUID HEART_RATE_MEASUREMENT_UUID = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    /**
     * 心率带通知特征
     */
    public static final UUID BELT_CONTROL_CHARACTERISTIC_UUID = UUID.fromString("0000FD09-0000-1000-8000-00805f9b34fb");
    /**
     * 心率带指令特征
     */
    public static final UUID BELT_CONTROL_REPLY_UUID = UUID.fromString("0000FD0A-0000-1000-8000-00805f9b34fb");
    //endregion

    private BluetoothGattCharacteristic beltCommandCharacteristic;
    /**
     * Commands are written to the BELT_CONTROL_REPLY_UUID characteristic, and notifications come
     * from BELT_CONTROL_CHARACTERISTIC_UUID; both fields are set only in onServicesReady.
     */
    private BluetoothGattCharacteristic beltNotifyCharacteristic;

    public HeartRateBeltDevice(Context context, SmartDevice device) {
        super(device);
        init(context, device.getAddress(), new BeltGattCallback(context, this));
    }

    @Override
    protected void onServicesReady() {
        /*
         * 读取并监听标准心率特征
         */
        BluetoothGattService heartRateService = gatt.getService(HEART_RATE_SERVICE_UUID);
        BluetoothGattCharacteristic heartRateMeasurement = heartRateService.getCharacteristic(HEART_RATE_MEASUREMENT_UUID);
        // Enabling notifications and the initial read both go through the request queue, so the
        // read never overlaps the descriptor write.
        enqueueNotifications(heartRateMeasurement, true);
        postRequest(Request.forRead(heartRateMeasurement));

        /*
         * 心率带通讯(Notify 监听 + 指令发送)
         */
        BluetoothGattService beltService = gatt.getService(HeartRateBeltDevice.BELT_SERVICE_UUID);
        // Assumes the belt service and both of its characteristics are present.
        beltNotifyCharacteristic = beltService.getCharacteristic(HeartRateBeltDevice.BELT_CONTROL_CHARACTERISTIC_UUID);
        beltCommandCharacteristic = beltService.getCharacteristic(HeartRateBeltDevice.BELT_CONTROL_REPLY_UUID);
        // Only the notify characteristic is subscribed; the command characteristic is kept only as
        // the target of the writes below.
        enqueueNotifications(beltNotifyCharacteristic, true);
    }

    @Override
    public void onHeartRate(int heartRate) {
        // Builds a five-byte frame: a fixed lead byte, a byte equal to the buffer size, command 9,
        // the rate, and a last byte computed from the rate. The rate keeps only its low 8 bits,
        // and the last byte wraps too: 150 becomes value -106, and -64 + -106 = -170, which casts
        // to 86.
        ByteBuffer buffer = ByteBuffer.allocate(5);
        byte value = (byte) heartRate;
        buffer.put((byte) -78);
        buffer.put((byte) 5);
        buffer.put((byte) 9);
        buffer.put(value);
        buffer.put((byte) (-64 + value));
        // Goes through the same request queue as the read in onServicesReady.
        postRequest(Request.forWrite(beltCommandCharacteristic, buffer.array()));

    }

    @Override
    public void onStart() {
        // Builds a fixed four-byte frame whose first three bytes follow onHeartRate's layout, with
        // command 11 and no rate; ~62 evaluates to -63.
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.put((byte) -78);
        buffer.put((byte) 4);
        buffer.put((byte) 11);
        buffer.put((byte) ~62);
        postRequest(Request.forWrite(beltCommandCharacteristic, buffer.array()));
    }

    @Override
    public void onStop() {
        // The same frame as onStart, except for command 10 and a last byte of ~63, which evaluates
        // to -64.
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.put((byte) -78);
        buffer.put((byte) 4);
        buffer.put((byte) 10);
        buffer.put((byte) ~63);
        postRequest(Request.forWrite(beltCommandCharacteristic, buffer.array()));
    }

    private static class BeltGattCallback extends ForwardingGattCallback<HeartRateBeltDevice> {

        /**
         * Supplies both the package name that limits each broadcast and the sendBroadcast call
         * itself.
         */
        Context context;
        private static final String TAG = "HeartateBeltBluetoothGattCallback";

        BeltGattCallback(Context context, HeartRateBeltDevice device) {
            super(device);
            this.context = context;
        }

        @Override
        @SuppressLint("LongLogTag")
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            UUID characteristicUUID = characteristic.getUuid();

            int deviceId = client.getType();
            if (HEART_RATE_MEASUREMENT_UUID.equals(characteristicUUID)) {
                // Bit 0x01 of byte 0 selects the rate width: when clear, the rate is a UINT8 at
                // byte 1; when set, a little-endian UINT16 at bytes 1 to 2. For example, 00 48 and
                // 01 48 00 both give 72.
                int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                int heartRate = 0;
                int format = -1;
                if ((flag & 0x01) != 0) {
                    format = BluetoothGattCharacteristic.FORMAT_UINT16;
                } else {
                    format = BluetoothGattCharacteristic.FORMAT_UINT8;
                }
                heartRate = characteristic.getIntValue(format, 1);
                EventDispatcher.dispatchStatePair(deviceId, heartRate);
            } else if (BELT_CONTROL_CHARACTERISTIC_UUID.equals(characteristicUUID)) {
                Intent intent = new Intent();
                intent.setPackage(context.getPackageName());

                // Replies carry the command id at byte 2 and its payload from byte 3 on. Ids other
                // than 0x09, 0x0a and 0x0b produce no broadcast. Broadcasts are limited to this
                // app's own package.
                int comparison = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                int function_id = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
                int commmand_id = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
                if (commmand_id == 0x09) {

                    // A state byte of 1 becomes true and any other value false; the 0x0a and 0x0b
                    // replies follow the same rule.
                    int state = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3);
                    int action = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4);
                    intent.setAction(BleBroadcastActions.ACTION_HEARTRATE_BELT_WARN_SET_STATUS);
                    intent.putExtra(BleBroadcastActions.EXTRA_HEARTRATE_BELT_WARN_SET_STATUS, (state == 1 ? true : false));
                    context.sendBroadcast(intent);

                } else if (commmand_id == 0x0a) {
                    int state = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3);
                    int current_hr = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4);
                    int hr = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 5);
                    intent.setAction(BleBroadcastActions.ACTION_HEARTRATE_BELT_WARN);
                    // The current rate at byte 4 is sent as a decimal String, so a reply with 0x96
                    // there yields "150".
                    intent.putExtra(BleBroadcastActions.EXTRA_HEARTRATE_BELT_WARN, current_hr + "");
                    intent.putExtra(BleBroadcastActions.EXTRA_HEARTRATE_BELT_WARN_STATUS, (state == 1 ? true : false));
                    context.sendBroadcast(intent);

                } else if (commmand_id == 0x0b) {
                    int state = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3);
                    int action = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4);
                    intent.setAction(BleBroadcastActions.ACTION_HEARTRATE_BELT_WARN_CLOSE_STATUS);
                    intent.putExtra(BleBroadcastActions.EXTRA_HEARTRATE_BELT_WARN_CLOSE_STATUS, (state == 1 ? true : false));
                    context.sendBroadcast(intent);

                }
            }
        }

    }
}
