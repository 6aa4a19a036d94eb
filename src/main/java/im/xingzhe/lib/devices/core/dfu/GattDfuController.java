/*
 * A GATT host that exposes its BluetoothGatt and whose reset returns a DfuController.
 */
package im.xingzhe.lib.devices.core.dfu;

import android.bluetooth.BluetoothGatt;

import im.xingzhe.lib.devices.core.ble.GattHost;

public interface GattDfuController extends GattHost {
    @Override
    BluetoothGatt getBluetoothGatt();

    DfuController reset();

}
