/*
 * Callback that CharacteristicDispatcher invokes with the GATT host and the changed characteristic
 * for each notification routed to its registered device type.
 */
package im.xingzhe.lib.devices.manager;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;

import im.xingzhe.lib.devices.core.ble.GattHost;

@TargetApi(18)
public interface CharacteristicListener {
    void onCharacteristicChanged(GattHost host, BluetoothGattCharacteristic characteristic);
}
