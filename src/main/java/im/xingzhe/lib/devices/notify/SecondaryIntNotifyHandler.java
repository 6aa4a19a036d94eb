/*
 * Decodes the secondary integer characteristic. Bit 0 of the first byte chooses a one-byte or a
 * little-endian two-byte value at offset 1, and the result goes to the onValueChanged hook.
 */
package im.xingzhe.lib.devices.notify;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import im.xingzhe.lib.devices.ble.profile.SecondaryIntProfile;
import im.xingzhe.lib.devices.core.ble.GattHost;
import im.xingzhe.lib.devices.manager.CharacteristicListener;

/**
 * 次要单个整型值回调
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SecondaryIntNotifyHandler implements CharacteristicListener {

    @Override
    public final void onCharacteristicChanged(GattHost gatt, BluetoothGattCharacteristic characteristic) {
        if (characteristic.getUuid().equals(SecondaryIntProfile.VALUE_UUID)) {
            int value;
            int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            // For example, bytes 00 5A give 90, while 01 F4 01 have bit 0 set and give 0x01F4 =
            // 500.
            if ((flag & 1) == 0) {
                value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
            } else {
                value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1);
            }
            onValueChanged(gatt.getProtocol(), value);
        }
    }

    /**
     * Empty hook for subclasses, since onCharacteristicChanged is final.
     */
    public void onValueChanged(int protocol, int value) {}
}
