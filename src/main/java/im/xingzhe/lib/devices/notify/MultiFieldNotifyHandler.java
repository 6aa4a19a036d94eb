/*
 * Decodes notifications from the multi-field data characteristic. A leading flag byte says which
 * optional field groups follow, and each group's offset depends on the groups before it. The
 * decoded values go to onExtendedDataReceived, a no-op hook for subclasses, with -1 for any absent
 * group.
 */
package im.xingzhe.lib.devices.notify;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import im.xingzhe.lib.devices.ble.profile.MultiFieldProfile;
import im.xingzhe.lib.devices.core.ble.GattHost;
import im.xingzhe.lib.devices.manager.CharacteristicListener;

/**
 * 主要信息回调
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MultiFieldNotifyHandler implements CharacteristicListener {

    @Override
    public final void onCharacteristicChanged(GattHost gatt, BluetoothGattCharacteristic characteristic) {
        // Notifications from other characteristics are ignored.
        if (characteristic.getUuid().equals(MultiFieldProfile.DATA_UUID)) {
            int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            int i = 1;
            int instantaneousSpeed = -1;
            int instantaneousCadence = -1;
            int instantaneousPower = -1;
            int resistanceLevel = -1;
            int averagePower = -1;
            int elapsedTime = -1;
            // Bit 0 brings a 4-byte speed at offset 1 and a 2-byte cadence at 5, moving the next
            // group to 7. Without it the next group starts at 1, so flag 0x02 reads power at 1 and
            // resistance at 3.
            if ((flag & 1) > 0) {
                instantaneousSpeed = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 1);
                instantaneousCadence = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 5);
                i = 7;
            }
            if ((flag & 2) > 0) {
                instantaneousPower = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, i);
                i += 2;
                resistanceLevel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, i);
                i += 2;
            }
            // Bit 2 adds a 4-byte average power and a signed 2-byte elapsed time. getIntValue
            // reads little-endian and returns null when bytes are missing, which throws on
            // unboxing.
            if ((flag & 4) > 0) {
                averagePower = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, i);
                i += 4;
                elapsedTime = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT16, i);
            }
            // The elapsed time is passed in the hook's zoneState parameter.
            onExtendedDataReceived(gatt.getProtocol(), instantaneousSpeed, instantaneousCadence, instantaneousPower, resistanceLevel, averagePower, elapsedTime);
        }
    }

    /**
     * Overridable hook; the calling method is final, so subclasses customize only here.
     */
    public void onExtendedDataReceived(int protocol, int speed, int cadence, int power, int resistance, int averagePower, int zoneState) {
    }
}
