/*
 * Turns GATT characteristic reads for two fixed UUIDs into device updates and app-local
 * broadcasts. onCharacteristicRead lets the base callback handle the read first and then matches
 * the UUID. One value is parsed as an unsigned byte and goes to onBatteryLevel; the other is read
 * as a string from offset 0, trimmed, and goes to onFirmwareVersion. Each handler updates the
 * client device and then, if DeviceManager2 still holds a context, broadcasts the device type,
 * address and value to its own package. Subclasses can override either handler.
 */
package im.xingzhe.lib.devices.manager;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;

import im.xingzhe.lib.devices.core.ble.AbsBleDevice;
import im.xingzhe.lib.devices.core.ble.BleGattCallback;

import java.util.UUID;

@TargetApi(18)
public class DeviceInfoGattCallback<CLIENT extends AbsBleDevice> extends BleGattCallback<CLIENT> {

    public DeviceInfoGattCallback(CLIENT client) {
        super(client);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // The base callback's handling of the read runs before the broadcasts below.
        super.onCharacteristicRead(gatt, characteristic, status);

        UUID uuid = characteristic.getUuid();

        if (uuid.equals(UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb"))) {
            // Reads one unsigned byte at offset 0. getIntValue returns null when the value is
            // shorter than that, so an empty value produces no update and no broadcast.
            Integer battery = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            if (battery != null) {
                onBatteryLevel(battery);
            }
        } else if (uuid.equals(UUID.fromString("00002A26-0000-1000-8000-00805f9b34fb"))) {
            // getStringValue decodes from offset 0 to the end of the value, and trim then strips
            // surrounding whitespace and control characters such as trailing zero bytes.
            String firmware = characteristic.getStringValue(0);
            if (firmware != null) {
                onFirmwareVersion(firmware.trim());
            }
        }
    }

    protected void onBatteryLevel(int battery) {
        if (client != null) {
            client.setRssi(battery);
        }

        Context ctx = DeviceManager2.getContext();

        if (ctx == null) {
            return;
        }

        // The client is updated before the context check, so after DeviceManager2 is released the
        // device still changes but no broadcast is sent; setPackage keeps delivery inside this
        // app's package.
        Intent intent = new Intent("ACTION_BATTERY");
        intent.putExtra("EXTRA_DEVICE_TYPE", client.getType());
        intent.putExtra("EXTRA_BATTERY", battery);
        intent.putExtra("EXTRA_DEVICE_ADDRESS", client.getAddress());
        intent.setPackage(DeviceManager2.getContext().getPackageName());
        ctx.sendBroadcast(intent);

        client.logDebug("Battery: " + battery);
    }

    protected void onFirmwareVersion(String fwVersion) {
        if (client != null) {
            client.setFirmwareVersion(fwVersion);
        }

        Context ctx = DeviceManager2.getContext();
        if (ctx == null) {
            return;
        }

        Intent intent = new Intent("ACTION_DEVICE_INFORMATION");
        intent.putExtra("EXTRA_DEVICE_TYPE", client.getType());
        intent.putExtra("EXTRA_DEVICE_INFORMATION", fwVersion);
        intent.putExtra("EXTRA_DEVICE_ADDRESS", client.getAddress());
        intent.setPackage(DeviceManager2.getContext().getPackageName());
        ctx.sendBroadcast(intent);

        client.logDebug("Firmware: " + fwVersion);
    }
}
