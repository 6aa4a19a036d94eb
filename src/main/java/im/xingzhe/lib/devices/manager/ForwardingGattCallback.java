/*
 * Extends the device-information callback so that every characteristic read or change, after the
 * inherited handling, is also passed with its client to the shared CharacteristicDispatcher.
 * There, listeners registered by device type, such as LocalDeviceManager's alert controller,
 * receive it.
 */
package im.xingzhe.lib.devices.manager;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import im.xingzhe.lib.devices.core.ble.AbsBleDevice;

@TargetApi(18)
public class ForwardingGattCallback<CLIENT extends AbsBleDevice> extends DeviceInfoGattCallback<CLIENT> {

    public ForwardingGattCallback(CLIENT client) {
        super(client);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        CharacteristicDispatcher.getInstance().dispatch(client, characteristic);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        CharacteristicDispatcher.getInstance().dispatch(client, characteristic);
    }
}
