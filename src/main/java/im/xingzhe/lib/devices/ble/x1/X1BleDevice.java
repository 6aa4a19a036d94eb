/*
 * Drives a BLE device with one custom service. After service discovery it caches four
 * characteristics and clears the display. It then encodes ride values into little-endian packets
 * that are queued as write requests. setDisplayData sends absolute values, while sendDisplayData
 * sends deltas against lastDisplayData and falls back to an absolute write when no previous frame
 * exists.
 */
package im.xingzhe.lib.devices.ble.x1;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.manager.DeviceInfoGattCallback;
import im.xingzhe.lib.devices.ble.BleUuids;
import im.xingzhe.lib.devices.ble.xingzhex1.DisplayCallback;
import im.xingzhe.lib.devices.ble.xingzhex1.X1DisplayData;
import im.xingzhe.lib.devices.core.ble.AbsBleDevice;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;

/**
 * Xi BLE device.
 */
public class X1BleDevice extends AbsBleDevice implements DisplayCallback {

    private BluetoothGattCharacteristic displayCharacteristic;

    private BluetoothGattCharacteristic trainerCharacteristic;

    private BluetoothGattCharacteristic commandCharacteristic;

    private BluetoothGattCharacteristic notifyCharacteristic;

    private X1DisplayData lastDisplayData;

    public X1BleDevice(Context context, SmartDevice device) {
        super(device);
        init(context, device.getAddress(), new DeviceInfoGattCallback(this));
    }

    @Override
    protected void onServicesReady() {
        BluetoothGattService xiService = gatt.getService(BleUuids.XI_SERVICE_UUID);
        // Returns before reset, so no display write is queued when the service is missing.
        if (xiService == null) {
            logTrace("Not found service for XI");
            return;
        }
        trainerCharacteristic = xiService.getCharacteristic(BleUuids.TRAINER_CHARACTERISTIC_UUID);
        displayCharacteristic = xiService.getCharacteristic(BleUuids.DISPLAY_CHARACTERISTIC_UUID);
        commandCharacteristic = xiService.getCharacteristic(BleUuids.COMMAND_CHARACTERISTIC_UUID);
        notifyCharacteristic = xiService.getCharacteristic(BleUuids.NOTIFY_CHARACTERISTIC_UUID);

        // Cleared so that the first sendDisplayData after a reconnect sends absolute values.
        lastDisplayData = null;
        reset();
    }

    @Override
    public void updateValues(int heartRate, float speed, int cadence) {
        // The characteristics are only looked up once discovery has finished.
        if (!isServicesDiscovered()) {
            return;
        }

        Calendar calendar = Calendar.getInstance();
        int h24 = calendar.get(Calendar.HOUR_OF_DAY);

        long us = System.currentTimeMillis() * 1000;
        // Microseconds into the current hour, from 0 to 3,599,999,999, which is above the int
        // maximum. The cast keeps the low 32 bits, and putInt writes those bits, so a receiver
        // reading uint32 still gets the right value. For example, 30 minutes past the hour gives
        // 1,800,000,000.
        int usHour = (int) (us % (60L * 60 * 1000 * 1000));

        // 1+4+1+2+4 bytes fill all 12. Speed loses its fraction, and cadence above 255 wraps in
        // one byte.
        ByteBuffer bb = ByteBuffer.allocate(12);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.put((byte) h24); // byte
        bb.putInt(usHour); // uint32
        bb.put((byte) cadence); // uint8
        bb.putShort((short) speed); // uint16
        bb.putInt(heartRate); // uint32
        byte[] value = bb.array();

        postRequest(Request.forWrite(commandCharacteristic, value));
    }

    @Override
    public void setDisplayData(X1DisplayData data) {
        // Three ints fill the 12 bytes. For example, speed 25.37 becomes 2537 and cadence 90
        // becomes 92160.
        ByteBuffer bb = ByteBuffer.allocate(12);
        bb.order(ByteOrder.LITTLE_ENDIAN);

        bb.putInt(data.getHeartRate()); // uint32
        bb.putInt((int)(data.getSpeed() * 100)); // uint32 speed * 100
        bb.putInt(data.getCadence() * 1024); // uint32 cadence * 1024
        postRequest(Request.forWrite(displayCharacteristic, bb.array()));

        lastDisplayData = data;
    }

    @Override
    public void sendDisplayData(X1DisplayData data) {

        // Without a previous frame no delta can be formed, so absolute values are sent instead.
        if (lastDisplayData == null) {
            setDisplayData(data);
            return;
        }

        double lastSpeed = lastDisplayData != null ? lastDisplayData.getSpeed() : 0;
        int lastCadence = lastDisplayData != null ? lastDisplayData.getCadence() : 0;
        int lastHr = lastDisplayData != null ? lastDisplayData.getHeartRate() : 0;

        // Truncated toward zero; for example, a distance of 2.5 becomes 90.
        short distanceDelta = (short) (data.getDistance() * 3.6 * 10);
        int speedDelta = (int) ((data.getSpeed() - lastSpeed) * 100);
        int cadenceDelta = (data.getCadence() - lastCadence) * 1024;
        int heartRateDelta = data.getHeartRate() - lastHr;
        // The offset keeps altitudes down to -1000 non-negative; for example, -20.5 becomes 979.
        // The short caps the encoded value at 32767.
        short altitude = (short) (data.getAltitude() + 1000.0);

        // 1+2+4+4+4+2+1+1+1 bytes fill all 20, starting with a fixed first byte.
        ByteBuffer bb = ByteBuffer.allocate(20);
        bb.order( ByteOrder.LITTLE_ENDIAN );
        bb.put((byte) 0x08);
        bb.putShort(distanceDelta);
        bb.putInt(speedDelta);
        bb.putInt(cadenceDelta);
        bb.putInt(heartRateDelta);
        bb.putShort(altitude);
        bb.put((byte) data.getGear());
        // A battery value above 256 is sent as 0.
        bb.put((byte) (data.getBattery() <= 256 ? data.getBattery() : 0));
        bb.put((byte) data.getStatus());

        postRequest(Request.forWrite(trainerCharacteristic, bb.array()));

        // Stored so that the next call's deltas are measured from this frame.
        lastDisplayData = data;
    }

    @Override
    public void reset() {
        // Send empty data
        setDisplayData(new X1DisplayData());
        // setDisplayData has just stored the empty frame, so this is cleared again to make the
        // next sendDisplayData send absolute values.
        lastDisplayData = null;
    }
}
