/*
 * Feeds raw BLE notifications straight into device objects' GATT callbacks, with no connection,
 * and checks what the handlers registered on the characteristic dispatcher receive. The heart-rate
 * test decodes both value widths that the flags byte selects. The speed-and-cadence test decodes
 * one combined measurement and also checks that its flags are written back to the device record in
 * the shared DefaultDeviceProvider. A helper builds the devices from that provider, and the
 * dispatcher is released after every test.
 */
package im.xingzhe.lib.devices.ble.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.ble.profile.MultiFieldProfile;
import im.xingzhe.lib.devices.ble.profile.PrimaryIntProfile;
import im.xingzhe.lib.devices.common.DefaultDeviceProvider;
import im.xingzhe.lib.devices.manager.CharacteristicDispatcher;
import im.xingzhe.lib.devices.manager.DeviceManager2;
import im.xingzhe.lib.devices.notify.MultiFieldNotifyHandler;
import im.xingzhe.lib.devices.notify.PrimaryIntNotifyHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BleMeasurementTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final DefaultDeviceProvider store = new DefaultDeviceProvider();

    /**
     * Both tests register handlers on the dispatcher that the static getInstance returns, so it is
     * released after each one to keep one test's handler out of the other.
     */
    @After
    public void tearDown() {
        CharacteristicDispatcher.release();
    }

    private SmartDevice device(int type, String address) {
        SmartDevice device = store.create();
        device.setType(type);
        device.setAddress(address);
        device.setProtocol(SmartDevice.PROTOCOL_BLE);
        return device;
    }

    /**
     * Builds a notify-only characteristic holding the given bytes, as the callback would receive
     * it from a device.
     */
    private static BluetoothGattCharacteristic measurement(java.util.UUID uuid, byte... value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        characteristic.setValue(value);
        return characteristic;
    }

    @Test
    public void heartRateMeasurementIsParsedForUint8AndUint16Formats() {
        final List<Integer> rates = new ArrayList<>();
        CharacteristicDispatcher.getInstance().register(SmartDevice.TYPE_HEART_RATE, new PrimaryIntNotifyHandler() {
            @Override
            public void onIntValue(int protocol, int value) {
                rates.add(value);
            }
        });
        BleHeartRateDevice hr = new BleHeartRateDevice(context, device(SmartDevice.TYPE_HEART_RATE, "00:11:22:33:44:55"));

        // Flags 0x00 select an 8-bit rate, so the single byte 72 is the value; flags 0x01 on the
        // next line select a 16-bit little-endian rate, 0x2C + 0x01 * 256 = 300.
        hr.getGattCallback().onCharacteristicChanged(null, measurement(PrimaryIntProfile.VALUE_UUID, (byte) 0x00, (byte) 72));
        hr.getGattCallback().onCharacteristicChanged(null, measurement(PrimaryIntProfile.VALUE_UUID, (byte) 0x01, (byte) 0x2C, (byte) 0x01));

        assertEquals(2, rates.size());
        assertEquals(72, (int) rates.get(0));
        assertEquals(300, (int) rates.get(1));
    }

    @Test
    public void cscMeasurementGivesWheelAndCrankDataAndSavesTheSensorFlags() {
        // The manager is given the same provider, so the flags the sensor reports are saved where
        // the assertion below reads them.
        DeviceManager2.create(context).setDeviceStore(store);
        SmartDevice sensor = device(SmartDevice.TYPE_CADENCE, "00:11:22:33:44:66");
        // A one-element array lets the anonymous handler hand its values back to the test.
        final int[][] received = new int[1][];
        CharacteristicDispatcher.getInstance().register(SmartDevice.TYPE_CADENCE, new MultiFieldNotifyHandler() {
            @Override
            public void onExtendedDataReceived(int protocol, int speed, int cadence, int power, int resistance,
                                               int averagePower, int zoneState) {
                received[0] = new int[]{speed, cadence, power, resistance, averagePower};
            }
        });
        BleCadenceDevice cadence = new BleCadenceDevice(context, sensor);

        // flags 0x03: wheel revolutions 1000 (uint32), wheel event time 2048, crank revolutions 300, crank time 1024
        cadence.getGattCallback().onCharacteristicChanged(null, measurement(MultiFieldProfile.DATA_UUID,
                (byte) 0x03, (byte) 0xE8, (byte) 0x03, (byte) 0, (byte) 0, (byte) 0x00, (byte) 0x08,
                (byte) 0x2C, (byte) 0x01, (byte) 0x00, (byte) 0x04));

        // The handler's speed, cadence, power and resistance slots carry the four raw fields in
        // order, while averagePower stays -1.
        assertArrayEquals(new int[]{1000, 2048, 300, 1024, -1}, received[0]);
        assertEquals(3, store.getDeviceByAddress("00:11:22:33:44:66").getFlags());
    }
}
