/*
 * Runs BleScanner and rewraps each result as a ScanResult holding the same device, RSSI and scan
 * record.
 */
package im.xingzhe.lib.devices.core.scan;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * BLE scanner that reports {@link ScanResult}s of every named device.
 */
public class DeviceScanner extends BleScanner {

    @SuppressWarnings({"unchecked", "rawtypes"})
    public DeviceScanner(Context context, ConnectorCallback<ScanResult<BluetoothDevice>> listener) {
        // The raw cast lets the ScanResult listener pass as the base's listener type.
        super(context, (ConnectorCallback) listener);
    }

    @Override
    protected void deliverResult(DeviceResult<BluetoothDevice> result) {
        super.deliverResult(new ScanResult<>(result.getDevice(), result.getRssi(), result.getScanRecord()));
    }
}
